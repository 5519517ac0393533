/*
 * Turns an item-based content-type function into an index-based one by reading items[i].
 */
package gr.talrotor.photos

class PortfolioItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType(items[i])
}
