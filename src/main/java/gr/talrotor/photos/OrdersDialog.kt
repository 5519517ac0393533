/*
 * Shows a dialog that lists the orders saved on the device, newest first, and lets the user
 * re-check their states. On first composition and on each button press, refresh starts a coroutine
 * that calls refreshOrders, stores an error message if it throws, then increments refreshTick. The
 * list is remembered against that tick, so savedOrders is read again only after a refresh
 * finishes, whether it succeeded or failed. The loading flag disables the refresh button while a
 * fetch is running.
 */
package gr.talrotor.photos

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import org.json.JSONObject

@Composable
fun OrdersDialog(
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Only an invalidation counter: its value is never displayed, and each change forces the
    // orders block below to re-run.
    val refreshTick = remember { mutableIntStateOf(0) }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }

    // Fetches the latest order states and bumps the tick so the saved list is re-read.
    fun refresh() {
        scope.launch {
            loading.value = true
            try {
                refreshOrders(context)
                error.value = null
            } catch (e: Exception) {
                error.value = "Δεν έγινε ανανέωση. Ελέγξτε τη σύνδεσή σας."
            }
            // This runs after both success and failure, so the saved list is re-read even when
            // refreshOrders throws.
            refreshTick.intValue++
            loading.value = false
        }
    }

    // A Unit key runs the first refresh once each time the dialog enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        refresh()
    }

    val orders = remember(refreshTick.intValue) {
        val arr = savedOrders(context)
        val out = mutableListOf<JSONObject>()
        // Walks from the last index down to 0, which reverses the stored order: entries 0, 1, 2
        // display as 2, 1, 0. An empty array gives an empty list.
        for (i in arr.length() - 1 downTo 0) out += arr.getJSONObject(i)
        out
    }

    AlertDialog(
        onDismissRequest = onClose,
        title = { Text("Οι παραγγελίες μου") },
        text = {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                error.value?.let { message ->
                    item { Text(message, color = MaterialTheme.colorScheme.error) }
                }
                if (orders.isEmpty()) {
                    item { Text("Δεν έχετε αποθηκευμένες παραγγελίες σε αυτή τη συσκευή.") }
                }
                // Each id is the item key, so every saved order needs a present, unique "id":
                // getString throws when the field is missing, and LazyColumn rejects duplicate
                // keys.
                items(orders, key = { it.getString("id") }) { order ->
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(modifier = Modifier.padding(12.dp)) {
                            // Shows the first eight characters of the id in upper case, so
                            // "abcdef1234" becomes "#ABCDEF12".
                            Text("#${order.getString("id").take(8).uppercase()}")
                            Text(
                                if (order.optString("deliveryMethod", "pickup") == "delivery")
                                    "Delivery στον χώρο μου"
                                else
                                    "Παραλαβή από το κατάστημα",
                            )
                            val status = order.optString("status")
                            // A missing deliveryMethod counts as pickup. Only "ready" depends on
                            // the delivery method, and any status other than "ready" or
                            // "received", including a missing one, falls to the last branch.
                            val statusText = when {
                                status == "ready" && order.optString("deliveryMethod", "pickup") == "delivery" ->
                                    "Έτοιμη για παράδοση"
                                status == "ready" -> "Έτοιμη για παραλαβή"
                                status == "received" -> "Παραλήφθηκε — προς εκτύπωση"
                                else -> "Η αποστολή δεν έχει ολοκληρωθεί"
                            }
                            Text(statusText)
                            // optString returns the text "null" for a JSON null, so that text and
                            // blank messages are both skipped.
                            order.optString("message").takeIf { it != "null" && it.isNotBlank() }
                                ?.let { Text(it) }
                        }
                    }
                }
                item { Spacer(Modifier.height(4.dp)) }
            }
        },
        confirmButton = { TextButton(onClick = onClose) { Text("Κλείσιμο") } },
        dismissButton = {
            TextButton(
                enabled = !loading.value,
                onClick = { refresh() },
            ) {
                Text(if (loading.value) "Έλεγχος…" else "Ανανέωση")
            }
        },
    )
}
