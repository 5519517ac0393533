/*
 * Tests the app's background work, with notifications captured by Robolectric. It covers the
 * periodic "print_order_checks" work that polls saved orders and the "register_order_push" work
 * that sends a new messaging token for each saved order. It also covers order-ready pushes fed
 * straight into TalrotorMessagingService. runWork plays WorkManager's part by releasing each
 * enqueued request's constraints in turn and waiting until none is running.
 */
package gr.talrotor.photos

import android.app.NotificationManager
import android.os.Bundle
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The background parts: the periodic order check, and FCM's token and pushes played as FCM plays them. */
class PushAndChecksTest : AppTest() {
    private val manager get() = context.getSystemService(NotificationManager::class.java)
    private val notifications get() = shadowOf(manager)

    /** Runs once each request the app has queued under the unique name, as WorkManager does once the network is there. */
    private fun runWork(name: String, periodPassed: Boolean = false) {
        val driver = WorkManagerTestInitHelper.getTestDriver(context)!!
        // done ensures each request runs at most once per call, even when it is enqueued again for
        // a retry or for the next period.
        val done = mutableSetOf<java.util.UUID>()
        fun infos() = WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get()
        while (true) {
            val next = infos().firstOrNull { it.state == WorkInfo.State.ENQUEUED && it.id !in done } ?: return
            done += next.id
            driver.setAllConstraintsMet(next.id)
            // Also releases the period delay, which a periodic request needs for any run after its
            // first.
            if (periodPassed) driver.setPeriodDelayMet(next.id)
            waitUntil { infos().none { it.state == WorkInfo.State.RUNNING } }
        }
    }

    /**
     * Sends an order_ready data message as the service would receive it, with the event id
     * repeated in the message text.
     */
    private fun push(id: String, event: String) = Robolectric.setupService(TalrotorMessagingService::class.java).onMessageReceived(
        RemoteMessage(Bundle().apply { putString("type", "order_ready"); putString("order_id", id); putString("event_id", event); putString("ready_message", "Έτοιμη η $event") }))

    @Test fun orderCheckNotifiesAReadyOrderOnceUnlessItsPushIsRegistered() {
        val ready = placeOrder(photo("one"))
        val pushed = placeOrder(photo("two"))
        // A registered push means this order's readiness arrives by push, so the check notifies
        // only the other order.
        pushPrefs(context).edit().putBoolean("registered:$pushed", true).commit()
        backend.markReady(ready, "Έτοιμες οι φωτογραφίες σας.")
        backend.markReady(pushed, "Κι αυτές.")
        scheduleOrderChecks(context)
        runWork("print_order_checks")
        val notification = notifications.allNotifications.single()
        assertEquals("Έτοιμες οι φωτογραφίες σας.", notification.extras.getString("android.text"))
        // Tapping the notification opens the print screen with its orders.
        assertTrue(shadowOf(notification.contentIntent).savedIntent.getBooleanExtra("show_orders", false))
        assertEquals("ready", savedOrders(context).getJSONObject(0).getString("status"))
        manager.cancelAll()
        // The next period finds nothing new, because the status is already saved as ready.
        runWork("print_order_checks", periodPassed = true)
        assertEquals(0, notifications.size())
    }

    @Test fun orderCheckGoesOnPastAnOrderTheServerNoLongerHolds() {
        // An order the server no longer holds comes first in the history; the check must still
        // reach the real order at index 1.
        val gone = JSONArray().put(JSONObject().put("id", "gone").put("token", "x").put("status", "received"))
        context.getSharedPreferences("print_order_history", 0).edit().putString("orders", gone.toString()).commit()
        val ready = placeOrder(photo("one"))
        backend.markReady(ready, "Έτοιμες οι φωτογραφίες σας.")
        scheduleOrderChecks(context)
        runWork("print_order_checks")
        assertEquals(1, notifications.size())
        assertEquals("ready", savedOrders(context).getJSONObject(1).getString("status"))
    }

    @Test fun newTokenIsSentForEachPendingOrderAndRetriedWhereItFailed() {
        val id = placeOrder(photo("one"))
        // An order the backend no longer knows: its registration fails.
        val history = savedOrders(context).put(JSONObject().put("id", "gone").put("token", "x").put("status", "received"))
        context.getSharedPreferences("print_order_history", 0).edit().putString("orders", history.toString()).commit()
        // Stores the token first, then queues registration as unique work.
        Robolectric.setupService(TalrotorMessagingService::class.java).onNewToken("token-1")
        assertEquals("token-1", pushPrefs(context).getString("token", null))
        runWork("register_order_push")
        assertEquals("token-1", backend.orders.getValue(id).pushToken)
        assertTrue(pushRegistered(context, id))
        assertEquals("token-1", pushPrefs(context).getString("synced:$id", null))
        assertFalse(pushRegistered(context, "gone"))
        // The failed registration for "gone" leaves the work enqueued for a retry, and its attempt
        // count rises with each run.
        fun retried() = WorkManager.getInstance(context).getWorkInfosForUniqueWork("register_order_push").get().single { it.state == WorkInfo.State.ENQUEUED }
        assertEquals(1, retried().runAttemptCount)
        // Clearing the server's token shows that the rerun skips an order already synced with this
        // token.
        backend.orders.getValue(id).pushToken = null
        runWork("register_order_push")
        assertEquals(2, retried().runAttemptCount)
        assertNull(backend.orders.getValue(id).pushToken)
    }

    @Test fun orderReadyPushNotifiesOncePerEventForRegisteredOrders() {
        val id = placeOrder(photo("one"))
        pushPrefs(context).edit().putBoolean("registered:$id", true).commit()
        push(id, "e1")
        assertEquals("Έτοιμη η e1", notifications.allNotifications.single().extras.getString("android.text"))
        manager.cancelAll()
        // A repeated event id and an unregistered order produce no notification; a new event id
        // for the registered order notifies again.
        push(id, "e1")
        push("unregistered", "e2")
        assertEquals(0, notifications.size())
        push(id, "e2")
        assertEquals(1, notifications.size())
    }
}
