package gr.talrotor.photos

// Default item content type for the lazy list: none
private object PrintOrderItemsKeyDefault : (Any?) -> Any? { override fun invoke(p1: Any?) = null }
