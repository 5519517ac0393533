package gr.talrotor.photos

// Default item content type for the lazy list: none
private object PrintOrderItemsKeyDefault : (Any?) -> Any? { override fun invoke(item: Any?) = null }
