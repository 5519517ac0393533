/*
 * Turns an item-based key function into an index-based one; an out-of-range index throws.
 */
package gr.talrotor.photos

class PortfolioItemKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(i: Int) = key(items[i])
}
