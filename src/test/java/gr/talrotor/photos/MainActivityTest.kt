/*
 * Checks what MainActivity does when it starts: the periodic order check is enqueued, home is
 * shown, and the token request ends in a logged error. It also checks that either notification
 * extra opens the print screen with its orders.
 */
package gr.talrotor.photos

import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class MainActivityTest : AppTest() {
    @Test fun startSchedulesChecksAsksForTokenAndShowsHome() {
        launch()
        val checks = WorkManager.getInstance(context).getWorkInfosForUniqueWork("print_order_checks").get()
        assertEquals(WorkInfo.State.ENQUEUED, checks.single().state)
        text("PHOTOS & VIDEOS").assertIsDisplayed()
        text("Ζήστε τη στιγμή. Αφήστε τα κλικ σε εμάς.").assertIsDisplayed()
        // No FCM here: the token request fails and is only logged.
        waitUntil { ShadowLog.getLogsForTag("TalrotorFCM").any { it.msg == "FCM token error" } }
    }

    @Test fun notificationExtrasOpenThePrintScreenWithTheOrders() {
        // Both extras lead to the same screen, and each launch is closed before the next one
        // starts.
        for (extras in listOf(Intent().putExtra("show_orders", true), Intent().putExtra("type", "order_ready"))) {
            val app = launch(Intent(context, MainActivity::class.java).putExtras(extras))
            text("Παραγγελία εκτυπώσεων").assertIsDisplayed()
            text("Δεν έχετε αποθηκευμένες παραγγελίες σε αυτή τη συσκευή.").assertIsDisplayed()
            app.close()
        }
    }
}
