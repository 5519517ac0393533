/*
 * Renders a string item as a full-width text button. A click passes the title to
 * talrotorAppRequest, together with the draft preferences and the service, screen and event-dialog
 * states.
 */
package gr.talrotor.photos

import android.content.SharedPreferences
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

class TalrotorTextItem(
    private val items: List<Any?>,
    private val serviceState: MutableState<String>,
    private val draftPrefs: SharedPreferences,
    private val screenState: MutableState<String>,
    private val eventDialogState: MutableState<Boolean>
) {
    @Composable
    fun LazyItemScope.Content(i: Int) {
        // The item at this index must be a String; any other item throws ClassCastException during
        // composition.
        val title = items[i] as String
        TextButton(onClick = {
            talrotorAppRequest(draftPrefs, serviceState, screenState, eventDialogState, title)
        }, Modifier.fillMaxWidth()) { Text(title) }
    }
}
