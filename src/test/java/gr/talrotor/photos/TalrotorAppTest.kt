/*
 * Drives MainActivity under Robolectric through the Compose test rule and the helpers inherited
 * from AppTest. Outgoing intents are read back from the activity shadow's queue of started
 * activities, and WebView loads, reloads and destruction from the WebView shadow. The request
 * draft lives in the service_request_draft preferences, which the tests read directly. Those
 * preferences outlive closing a scenario, so a relaunch sees what the previous one typed.
 */
package gr.talrotor.photos

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

class TalrotorAppTest : AppTest() {
    /**
     * Fetched afresh on each read, so assertions see what the app has just written under the
     * service and name keys.
     */
    private val draft get() = context.getSharedPreferences("service_request_draft", Context.MODE_PRIVATE)

    /**
     * Takes the next intent the activity recorded as started, or null if there is none. Each call
     * consumes one, so each tap's intent is checked right after the tap.
     */
    private fun ActivityScenario<MainActivity>.started(): Intent? = shadowOf(activity()).nextStartedActivity

    /**
     * Goes through the dispatcher so the app's registered back callbacks run as they would on a
     * system back press.
     */
    private fun ActivityScenario<MainActivity>.back() = onActivity { it.onBackPressedDispatcher.onBackPressed() }

    private fun ActivityScenario<MainActivity>.webView(): WebView? {
        fun find(view: View): WebView? = view as? WebView ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        // Lets pending composition settle first, so a WebView added or removed by navigation is
        // seen. The depth-first search returns null when no WebView is attached.
        compose.waitForIdle()
        return find(activity().window.decorView)
    }

    /** The service whose radio button is on in the request form. */
    private fun selectedService(): String {
        val radios = compose.onAllNodes(isSelectable()).fetchSemanticsNodes().map { it.config[SemanticsProperties.Selected] }
        // Assumes the form lists its radios in studioEvents order with VIDEO_BOOTH last. With none
        // selected, indexOf gives -1 and the lookup throws.
        return (studioEvents + VIDEO_BOOTH)[radios.indexOf(true)]
    }

    @Test fun homeShowsItsPartsAndEachLeadsWhereItSays() {
        val app = launch()
        text("Aster").assertIsDisplayed()
        text("Ιστορίες που\nμένουν…").assertIsDisplayed()
        for (part in listOf("Διαλέξτε την\nεκδήλωσή σας", "360°\nVideo Booth", "Εκτύπωση φωτογραφιών", "Portfolio", "Γάμοι", "Βαπτίσεις", "Όλες οι συλλογές →", "Ας μιλήσουμε")) {
            scrollTo(part)
        }
        tap("Ζητήστε ραντεβού")
        text("Η δική σας στιγμή").assertIsDisplayed()
        app.back()
        tap("360°\nVideo Booth")
        text("Video Booth").assertIsDisplayed()
        app.back()
        tap("Εκτύπωση φωτογραφιών")
        text("Παραγγελία εκτυπώσεων").assertIsDisplayed()
        text("← Αρχική").performClick()
        text("Ιστορίες που\nμένουν…").assertIsDisplayed()
    }

    @Test fun pickingAnEventOpensTheRequestFormForIt() {
        launch()
        tap("Διαλέξτε την\nεκδήλωσή σας")
        text("Διαλέξτε την εκδήλωσή σας").assertIsDisplayed()
        studioEvents.forEach { text(it).assertIsDisplayed() }
        text("Κλείσιμο").performClick()
        text("Διαλέξτε την εκδήλωσή σας").assertDoesNotExist()
        tap("Διαλέξτε την\nεκδήλωσή σας")
        text("Βάπτιση").performClick()
        text("Διαλέξτε την εκδήλωσή σας").assertDoesNotExist()
        text("Η δική σας στιγμή").assertIsDisplayed()
        assertEquals("Βάπτιση", selectedService())
        // The choice is saved to the draft as soon as it is picked, before anything is typed.
        assertEquals("Βάπτιση", draft.getString("service", null))
    }

    @Test fun portfolioListsEveryCollectionAndOpensItsPage() {
        val app = launch()
        tap("Όλες οι συλλογές →")
        text("Πραγματικές ιστορίες από το Aster Studio.").assertIsDisplayed()
        collections.forEach { scrollTo(it.title) }
        tap("Εκδηλώσεις")
        text("‹ Portfolio").assertIsDisplayed()
        assertEquals("https://photo-studio.example/events.html", shadowOf(app.webView()).lastLoadedUrl)
    }

    @Test fun collectionPageRetriesAfterAnErrorAndDestroysItsWebViewOnLeaving() {
        val app = launch()
        tap("Γάμοι")
        val web = app.webView()!!
        assertEquals(collections.first().page, shadowOf(web).lastLoadedUrl)
        text("Δοκιμή ξανά").assertDoesNotExist()
        // Reports a load failure through the deprecated four-argument callback on the main thread,
        // which should bring up the retry button.
        app.onActivity { @Suppress("DEPRECATION") shadowOf(web).webViewClient.onReceivedError(web, -2, "offline", collections.first().page) }
        text("Δοκιμή ξανά").performClick()
        // Retrying reloads the same WebView exactly once and hides the button again.
        assertEquals(1, shadowOf(web).reloadInvocations)
        text("Δοκιμή ξανά").assertDoesNotExist()
        text("‹ Portfolio").performClick()
        text("Πραγματικές ιστορίες από το Aster Studio.").assertIsDisplayed()
        // Leaving the page both destroys the WebView and removes it from the view tree.
        assertTrue(shadowOf(web).wasDestroyCalled())
        assertNull(app.webView())
    }

    @Test fun videoBoothAsksForItsOffer() {
        launch()
        tap("360°\nVideo Booth")
        text("360°").assertIsDisplayed()
        text("Πείτε μας την ημερομηνία, τον χώρο και όσα σχεδιάζετε. Θα συζητήσουμε μαζί τη διαθεσιμότητα και την προσφορά για την εκδήλωσή σας.").assertIsDisplayed()
        tap("Ζητήστε διαθεσιμότητα & προσφορά")
        text("Η δική σας στιγμή").assertIsDisplayed()
        assertEquals(VIDEO_BOOTH, selectedService())
    }

    @Test fun requestFormKeepsItsDraftChecksItAndSendsItsMessage() {
        var app = launch()
        tap("Ζητήστε ραντεβού")
        scrollTo("Αρραβώνας")
        compose.onAllNodes(isSelectable())[studioEvents.indexOf("Αρραβώνας")].performClick()
        scrollTo("Ονοματεπώνυμο *").performTextInput("Μαρία Π.")
        scrollTo("Τηλέφωνο ή email *").performTextInput("6900000001")
        val today = LocalDate.now()
        // The hint shows today as its example. Yesterday is typed so that the relaunched form has
        // a past date to reject.
        scrollTo("Επιθυμητή ημερομηνία * (π.χ. $today)").performTextInput("${today.minusDays(1)}")
        assertEquals("Μαρία Π.", draft.getString("name", null))
        // Closing and relaunching shows that the draft, chosen service included, is restored from
        // preferences.
        app.close()

        app = launch()
        tap("Ζητήστε ραντεβού")
        assertEquals("Αρραβώνας", selectedService())
        scrollTo("Μαρία Π.").assertIsDisplayed()
        tap("Συνέχεια στο WhatsApp")
        scrollTo("Επιλέξτε σημερινή ή μελλοντική ημερομηνία.").assertIsDisplayed()
        // A failed check starts no activity.
        assertNull(app.started())

        scrollTo("${today.minusDays(1)}").performTextReplacement("$today")
        tap("Συνέχεια στο WhatsApp")
        val message = ServiceRequest("Αρραβώνας", "Μαρία Π.", "6900000001", "$today", "", "", "").message()
        // getQueryParameter decodes the URL, so the WhatsApp link must carry exactly the message
        // built from the same fields.
        assertEquals(message, app.started()!!.data!!.getQueryParameter("text"))
        tap("Συνέχεια στο email")
        val email = app.started()!!
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals(message, email.getStringExtra(Intent.EXTRA_TEXT))

        tap("Διαγραφή πρόχειρου")
        // Clearing removes the stored keys and empties the form fields too.
        assertFalse(draft.contains("name"))
        text("Μαρία Π.").assertDoesNotExist()
    }

    @Test fun contactButtonsStartTheirAppsOrShowTheErrorLine() {
        val app = launch()
        val targets = mapOf("Καλέστε: 690 000 0000" to "tel:+306900000000", "WhatsApp" to "https://wa.me/306900000000",
            "Email" to "mailto:info@photo-studio.example", "Επισκεφθείτε το site" to "https://photo-studio.example/",
            "Πολιτική απορρήτου" to "https://photo-studio.example/privacy.html")
        targets.forEach { (button, target) ->
            tap(button)
            assertEquals(target, app.started()!!.dataString)
        }
        text("Δεν ήταν δυνατό να ανοίξει η εφαρμογή. Καλέστε στο 690 000 0000.").assertDoesNotExist()
        // From here on, Robolectric makes starting an intent that no activity resolves throw
        // ActivityNotFoundException. Email must then fall back to the error line, which the next
        // tap requires to exist.
        shadowOf(context).checkActivities(true)
        tap("Email")
        tap("Δεν ήταν δυνατό να ανοίξει η εφαρμογή. Καλέστε στο 690 000 0000.")
    }
}
