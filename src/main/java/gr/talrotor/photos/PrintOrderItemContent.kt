/*
 * Renders one photo's card in a print order: its position, file name, a preview button, an action
 * dropdown, a quantity stepper, the line subtotal and a remove button. PrintOrderPhotoItem wraps
 * its arguments in a holder and calls the holder's Content extension inside the caller's
 * ColumnScope. The photo list, message, dropdown flag and sending flag are Compose state owned by
 * the caller, and the action helpers read and write that shared state.
 */
package gr.talrotor.photos

import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * A fresh holder is built on each recomposition of PrintOrderPhotoItem and keeps no state of its
 * own, only references to the caller's state objects.
 */
private class PrintOrderItemContent(
    private val photos: SnapshotStateList<PrintPhoto>,
    private val photo: PrintPhoto,
    private val context: Context,
    private val preferences: SharedPreferences,
    private val resolver: ContentResolver,
    private val message: MutableState<String>,
    private val expanded: MutableState<Boolean>,
    private val sending: MutableState<Boolean>
) {
    @Composable
    fun ColumnScope.Content() {
        Column(Modifier.padding(12.dp)) {
            // The label is the photo's 1-based position from indexOf, so index 2 shows 3, and a
            // photo no longer in the list would show 0.
            Text("Φωτογραφία ${photos.indexOf(photo) + 1}", fontWeight = FontWeight.Bold)
            Text(photo.uri.lastPathSegment ?: "Επιλεγμένη εικόνα", maxLines = 1, style = MaterialTheme.typography.bodySmall)
            // remember reuses the built click handler until the context or photo changes.
            TextButton(onClick = remember(context, photo) { printOrderPhotoAction(context, photo, message) }) { Text("Προεπισκόπηση") }
            Box(contentAlignment = Alignment.TopStart) {
                // Opening and dismissing the menu only flip the shared expanded flag that
                // DropdownMenu reads.
                OutlinedButton(onClick = remember { { expanded.value = true } }) { Text(photoActionLabel(photo)) }
                DropdownMenu(expanded = expanded.value, onDismissRequest = remember { { expanded.value = false } }) {
                    photoMenuItems(photos, preferences, photo, sending, expanded)
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Disabled at quantity 1, so this button cannot take the quantity below 1.
                OutlinedButton(onClick = remember(photos, preferences, photo) { printOrderDecreaseAction(photo, photos, sending, preferences) }, enabled = photo.quantity > 1) { Text("−") }
                Text(photo.quantity.toString(), modifier = Modifier.padding(horizontal = 12.dp))
                // Enabled only below MAX_QUANTITY, which caps the quantity this button can reach.
                OutlinedButton(onClick = remember(photos, preferences, photo) { printOrderIncreaseAction(photo, photos, sending, preferences) }, enabled = photo.quantity < MAX_QUANTITY) { Text("+") }
            }
            // The subtotal is recomputed from the size and quantity on every recomposition.
            Text("Μερικό σύνολο: ${money(lineTotalCents(photo.size, photo.quantity))}")
            // Removal is disabled while the sending flag is true.
            TextButton(onClick = remember(photos, photo, preferences, resolver) { printOrderRemoveAction(photos, photo, preferences, resolver) }, enabled = !sending.value) { Text("Αφαίρεση") }
        }
    }
}

/**
 * A photo's card content. The per-item preview flag is the card's menu state.
 */
@Composable
internal fun ColumnScope.PrintOrderPhotoItem(
    photos: SnapshotStateList<PrintPhoto>,
    item: PrintPhoto,
    context: Context,
    preferences: SharedPreferences,
    resolver: ContentResolver,
    message: MutableState<String>,
    preview: MutableState<Boolean>,
    sending: MutableState<Boolean>
) {
    // with makes the holder a receiver alongside the ColumnScope, so Content resolves; preview is
    // passed as the expanded flag.
    with(PrintOrderItemContent(photos, item, context, preferences, resolver, message, preview, sending)) { Content() }
}
