/*
 * Shows an alert for the first saved order whose status is "ready" and whose id is not yet marked
 * seen in private preferences. While the activity is at least STARTED, a loop refreshes orders,
 * rereads the saved list and picks that order every ten seconds. A lifecycle observer keeps the
 * started flag in Compose state. Dismissing or confirming marks the id seen, hides the dialog and
 * bumps a tick that restarts the loop at once, so the next ready order can appear without waiting.
 */
package gr.talrotor.photos

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import org.json.JSONObject

@Composable
fun ReadyOrderMonitor() {
    val context = LocalContext.current
    // Without a ComponentActivity host, nothing is shown or polled.
    val activity = context as? ComponentActivity ?: return
    val prefs = remember { activity.getSharedPreferences("ready_messages_seen", Context.MODE_PRIVATE) }
    // Starts from the current lifecycle state, because the observer only updates it when an event
    // arrives.
    val isStarted = remember { mutableStateOf(activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) }
    val orderToShow = remember { mutableStateOf<JSONObject?>(null) }
    val refreshTick = remember { mutableIntStateOf(0) }

    DisposableEffect(activity) {
        val observer = LifecycleEventObserver { _, _ ->
            isStarted.value = activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
        }
        activity.lifecycle.addObserver(observer)
        onDispose { activity.lifecycle.removeObserver(observer) }
    }

    // A change to either key cancels the running loop and starts a new one, so after a stop the
    // new run returns at once.
    LaunchedEffect(isStarted.value, refreshTick.intValue) {
        if (!isStarted.value) return@LaunchedEffect
        // Cancellation is rethrown so that restarts and leaving composition end the loop; any
        // other refresh error is ignored.
        while (true) {
            // A failed refresh still falls back to the saved orders
            try { refreshOrders(context) } catch (e: CancellationException) { throw e } catch (e: Exception) {}
            val orders = savedOrders(context).let { arr ->
                (0 until arr.length()).map { i -> arr.getJSONObject(i) }
            }
            // If no order qualifies, this becomes null and any shown dialog disappears.
            orderToShow.value = orders.firstOrNull { order ->
                order.optString("status") == "ready" &&
                    !prefs.getBoolean(order.getString("id"), false)
            }
            delay(10000)
        }
    }

    // For an id "abcdef123456" the title line reads "#ABCDEF12"; a blank message or the literal
    // text "null" shows no message.
    orderToShow.value?.let { order ->
        AlertDialog(
            onDismissRequest = {
                prefs.edit().putBoolean(order.getString("id"), true).apply()
                orderToShow.value = null
                refreshTick.intValue += 1
            },
            confirmButton = {
                TextButton(onClick = {
                    prefs.edit().putBoolean(order.getString("id"), true).apply()
                    orderToShow.value = null
                    refreshTick.intValue += 1
                }) { Text("OK") }
            },
            title = { Text("Η παραγγελία σου είναι έτοιμη!") },
            text = {
                val orderId = order.getString("id")
                val shortId = orderId.take(8).uppercase()
                val message = order.optString("message").takeIf { it.isNotBlank() && it != "null" }
                Text("Παραγγελία #$shortId\n\n${message ?: ""}")
            }
        )
    }
}
