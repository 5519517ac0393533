/*
 * Draws one print-order photo card inside a lazy list. invoke looks up the photo at the given
 * index, keeps a preview flag for each item, and passes everything on to PrintOrderPhotoItem
 * inside a full-width Card. The context, preferences, resolver and the shared message and sending
 * states go through unchanged, so the card reads and changes the same cart and status as its
 * caller.
 */
package gr.talrotor.photos

import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier

private class PrintOrderItemsContent(
    private val items: List<PrintPhoto>,
    private val photos: SnapshotStateList<PrintPhoto>,
    private val context: Context,
    private val preferences: SharedPreferences,
    private val resolver: ContentResolver,
    private val message: MutableState<String>,
    private val sending: MutableState<Boolean>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
// The index must be within items. items is the list the lazy list was built from, while photos is
// passed on as the live list.
val item = items[index]
                // The preview flag is kept per list item and starts false. It resets when the item
                // leaves composition, for example when scrolled away.
                val preview = remember { mutableStateOf(false) }
                Card(modifier = Modifier.fillMaxWidth()) {
                    PrintOrderPhotoItem(
                        photos = photos,
                        item = item,
                        context = context,
                        preferences = preferences,
                        resolver = resolver,
                        message = message,
                        preview = preview,
                        sending = sending
                    )
                }
    }
}
