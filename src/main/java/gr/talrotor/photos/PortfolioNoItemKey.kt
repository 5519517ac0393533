/*
 * A key or content-type function that ignores its item and always returns null.
 */
package gr.talrotor.photos

object PortfolioNoItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
