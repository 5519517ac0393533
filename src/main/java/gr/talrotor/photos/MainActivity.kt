/*
 * Entry activity that schedules order checks, requests a push token for registration, then shows
 * the themed app UI.
 */
package gr.talrotor.photos

import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.google.firebase.messaging.FirebaseMessaging

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on each creation, including recreation after configuration changes.
        scheduleOrderChecks(this)
        // The token fetch is asynchronous: the UI is set without waiting, and a failure is only
        // logged.
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { token -> registerPushToken(this, token) }
            .addOnFailureListener { error -> Log.e("TalrotorFCM", "FCM token error", error) }
        setContent {
            TalrotorTheme {
                // Orders start open when the intent has show_orders true or type order_ready.
                TalrotorApp(
                    intent.getBooleanExtra("show_orders", false)
                            || intent.getStringExtra("type") == "order_ready",
                )
                ReadyOrderMonitor()
            }
        }
    }
}
