/*
 * Drives the print-order screen through its UI: restoring a saved cart, picking and editing photos
 * while watching the totals, and validating and sending an order to the stub backend. It also
 * covers resuming a partly failed upload, listing saved orders, and showing a ready message only
 * once. Cart, customer and order history are seeded and checked through the same preferences the
 * app uses.
 */
package gr.talrotor.photos

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PrintOrderTest : AppTest() {
    /**
     * Writes the cart as the app stores it: a JSON array of uri, size and quantity under "photos",
     * with every entry sized 13x18. commit makes it visible before launch.
     */
    private fun saveCart(vararg entries: Pair<String, Int>) = context.getSharedPreferences("print_cart_v1", Context.MODE_PRIVATE).edit()
        .putString("photos", JSONArray(entries.map { (uri, quantity) -> JSONObject().put("uri", uri).put("size", "13x18").put("quantity", quantity) }).toString()).commit()

    /**
     * Returns false instead of throwing, so it can be used inside waitUntil. substring matches
     * part of a text.
     */
    private fun shows(value: String, substring: Boolean = false) = compose.onAllNodesWithText(value, substring).fetchSemanticsNodes().isNotEmpty()

    @Test fun cartIsRestoredPickedChangedAndTotalled() {
        val kept = photo("kept")
        // The first entry has a real file with a persisted permission; the second has neither. So
        // restoring keeps one entry and shows a warning.
        saveCart(kept.toString() to 2, "file:///lost.jpg" to 1)
        val app = launch()
        tap("Εκτύπωση φωτογραφιών")
        text("Κάποιες αποθηκευμένες εγγραφές δεν ανακτήθηκαν. Επιλέξτε ξανά τις φωτογραφίες που λείπουν.").assertIsDisplayed()
        // Only the kept entry counts: its 2 prints total money(400).
        text("2 εκτυπώσεις · Σύνολο: ${money(400)}").assertIsDisplayed()

        text("Επιλογή φωτογραφιών (1/100)").performClick()
        val picker = shadowOf(app.activity()).nextStartedActivityForResult.intent
        val picked = photo("picked")
        shadowOf(app.activity()).receiveResult(picker, Activity.RESULT_OK, Intent().apply { clipData = ClipData.newRawUri(null, picked) })
        scrollTo("Φωτογραφία 2")
        // Photo 2 moves to 15x21, and the second "+" raises its quantity to 2. The total becomes
        // money(400) + 2 × money(500) = money(1400) over 4 prints.
        tap("10x15: ${money(200)}")
        text("15x21: ${money(500)}").performClick()
        compose.onAllNodesWithText("+")[1].performClick()
        text("4 εκτυπώσεις · Σύνολο: ${money(1400)}").assertIsDisplayed()

        // Removing photo 1 leaves 2 × money(500) = money(1000). It also releases that photo's URI
        // permission and rewrites the saved cart to the single 15x21 entry.
        compose.onAllNodesWithText("Κατάργηση")[0].performClick()
        text("2 εκτυπώσεις · Σύνολο: ${money(1000)}").assertIsDisplayed()
        assertEquals(listOf(picked), context.contentResolver.persistedUriPermissions.map { it.uri })
        val cart = JSONArray(context.getSharedPreferences("print_cart_v1", Context.MODE_PRIVATE).getString("photos", null))
        assertEquals(1, cart.length())
        assertEquals("15x21", cart.getJSONObject(0).getString("size"))

        text("Προβολή αναλυτικού κόστους").performClick()
        text("15x21: 2 × ${money(500)} = ${money(1000)}").assertIsDisplayed()
        text("Κλείσιμο").performClick()
        // The customer's name is saved to print_customer as it is typed.
        scrollTo("Ονοματεπώνυμο").performTextInput("Ελένη Κ.")
        assertEquals("Ελένη Κ.", context.getSharedPreferences("print_customer", Context.MODE_PRIVATE).getString("name", null))
    }

    @Test fun orderIsCheckedSentResumedAfterAFailureAndSaved() {
        val first = photo("first")
        // This file does not exist yet, so the first send uploads only part of the order.
        val second = photo("second", readable = false)
        saveCart(first.toString() to 1, second.toString() to 1)
        launch()
        tap("Εκτύπωση φωτογραφιών")
        // Each attempt shows only the first missing requirement: the name, then a valid phone
        // number, then the consent toggle.
        text("Αποστολή παραγγελίας").performClick()
        text("Συμπληρώστε ονοματεπώνυμο.").assertIsDisplayed()
        scrollTo("Ονοματεπώνυμο").performTextInput("Νίκος Α.")
        scrollTo("Κινητό τηλέφωνο").performTextInput("69")
        text("Αποστολή παραγγελίας").performClick()
        text("Συμπληρώστε έγκυρο κινητό τηλέφωνο.").assertIsDisplayed()
        text("69").performTextReplacement("6912345678")
        text("Αποστολή παραγγελίας").performClick()
        text("Χρειάζεται συμφωνία για την αποστολή φωτογραφιών και στοιχείων.").assertIsDisplayed()
        compose.onNode(isToggleable()).performClick()

        text("Αποστολή παραγγελίας").performClick()
        waitUntil { shows("Δεν ολοκληρώθηκε η αποστολή", substring = true) }
        // The backend already holds the order, with bytes for the first photo only.
        val order = backend.orders.values.single()
        assertEquals(listOf(true, false), order.photos.map { it.bytes != null })

        // Once the file exists, the resend completes the same order rather than creating a second
        // one.
        java.io.File(second.path!!).writeText("jpeg second")
        text("Αποστολή παραγγελίας").performClick()
        // The confirmation shows the first eight characters of the id, upper-cased.
        val shortId = order.id.take(8).uppercase()
        waitUntil { shows("Η παραγγελία #$shortId παραλήφθηκε.") }
        assertEquals(order, backend.orders.values.single())
        assertEquals("received", order.status)
        assertEquals("jpeg second", String(order.photos[1].bytes!!))
        val saved = savedOrders(context).getJSONObject(0)
        assertEquals(order.id to "received", saved.getString("id") to saved.getString("status"))
    }

    @Test fun myOrdersListsTheSavedOrdersAndRefreshes() {
        // Placed before launch, so the saved history already lists it.
        val id = placeOrder(photo("one"))
        launch()
        tap("Εκτύπωση φωτογραφιών")
        text("Οι παραγγελίες μου").performClick()
        text("#${id.take(8).uppercase()}").assertIsDisplayed()
        text("Παραλήφθηκε — προς εκτύπωση").assertIsDisplayed()
        // Changes the status only on the server; the list shows it after Refresh.
        backend.markReady(id, "Περάστε από το κατάστημα μετά τις 17:00.")
        text("Ανανέωση").performClick()
        waitUntil { shows("Έτοιμη για παραλαβή") }
        text("Περάστε από το κατάστημα μετά τις 17:00.").assertIsDisplayed()
    }

    @Test fun readyOrderShowsOnceInTheApp() {
        val id = placeOrder(photo("one"))
        backend.markReady(id, "Έτοιμες!")
        // An order that is already ready at launch brings up a dialog with its short id and
        // message.
        var app = launch()
        waitUntil { shows("Η παραγγελία σου είναι έτοιμη!") }
        text("Παραγγελία #${id.take(8).uppercase()}\n\nΈτοιμες!").assertIsDisplayed()
        text("OK").performClick()
        text("Η παραγγελία σου είναι έτοιμη!").assertDoesNotExist()
        // Dismissing the dialog records the id under ready_messages_seen, so the relaunch below
        // shows home with no dialog.
        assertTrue(context.getSharedPreferences("ready_messages_seen", Context.MODE_PRIVATE).getBoolean(id, false))
        app.close()
        launch()
        text("Ιστορίες που\nμένουν…").assertIsDisplayed()
        assertNull(compose.onAllNodesWithText("Η παραγγελία σου είναι έτοιμη!").fetchSemanticsNodes().firstOrNull())
    }
}
