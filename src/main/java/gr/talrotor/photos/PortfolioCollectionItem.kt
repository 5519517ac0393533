/*
 * Renders the portfolio row at index i as an unpadded CollectionCard, after casting the item to
 * Collection.
 */
package gr.talrotor.photos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class PortfolioCollectionItem(private val items: List<Any?>, private val onCollection: (String) -> Unit) {
    @Composable
    fun LazyItemScope.Content(i: Int) {
        val collection = items[i] as Collection
        // The card's callback reports collection.page through onCollection.
        CollectionCard(collection) {
            onCollection(collection.page)
        }
    }
}
