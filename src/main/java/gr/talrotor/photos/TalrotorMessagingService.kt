/*
 * Handles push events. A new token goes to registerPushToken. An order_ready message for an order
 * with push enabled shows a notification once per event_id.
 */
package gr.talrotor.photos

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class TalrotorMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        registerPushToken(this, token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        if (message.data["type"] != "order_ready") return
        // Messages are dropped if they lack order_id or event_id, or if the order's registered
        // flag is false.
        val id = message.data["order_id"]?.takeIf { pushRegistered(this, it) } ?: return
        val version = message.data["event_id"] ?: return
        val prefs = getSharedPreferences("order_push", MODE_PRIVATE)
        // Show each event only once per order, even if the message is delivered again
        synchronized(TalrotorMessagingService::class.java) {
            if (prefs.getString("displayed:$id", null) == version) return
            val status = notifyReady(
                this,
                id,
                message.data["ready_message"]
                    ?: message.notification?.body
                    ?: "Οι φωτογραφίες σας είναι έτοιμες. Δείτε τις παραγγελίες σας.",
            )
            // The event is marked shown only when notifyReady returns true, so a redelivered
            // message can retry a failed display.
            if (status) prefs.edit().putString("displayed:$id", version).commit()
        }
    }
}
