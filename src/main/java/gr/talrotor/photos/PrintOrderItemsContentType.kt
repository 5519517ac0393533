package gr.talrotor.photos

// Maps a lazy list index to the content type of the item at that index
private class PrintOrderItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? { override fun invoke(index: Int) = contentType(items[index]) }
