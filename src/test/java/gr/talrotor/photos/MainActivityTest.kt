package gr.talrotor.photos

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
}
