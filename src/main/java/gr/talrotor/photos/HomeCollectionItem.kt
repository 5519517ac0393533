/*
 * Renders one home list row by casting the item at index i to Collection and showing it as a
 * horizontally padded CollectionCard.
 */
package gr.talrotor.photos

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class HomeCollectionItem(private val items: List<Any?>, private val onCollection: (String) -> Unit) {
    @Composable
    fun LazyItemScope.Content(i: Int) {
        // A non-Collection item at i throws ClassCastException; the card's trailing callback
        // passes collection.page to onCollection.
        val collection = items[i] as Collection
        CollectionCard(collection, Modifier.padding(horizontal = 20.dp)) {
            onCollection(collection.page)
        }
    }
}
