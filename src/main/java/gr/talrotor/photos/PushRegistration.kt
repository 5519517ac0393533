/*
 * Saves the current push token in the order_push preferences and, on Android O and later, creates
 * the ready-photos notification channel. It then queues a background job that needs a network
 * connection and registers the token for each order. pushRegistered reads the per-order flag that
 * this job writes.
 */
package gr.talrotor.photos

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager

internal fun pushPrefs(context: Context): SharedPreferences =
    context.getSharedPreferences("order_push", Context.MODE_PRIVATE)

fun pushRegistered(context: Context, id: String) =
    pushPrefs(context).getBoolean("registered:$id", false)

fun registerPushToken(context: Context, token: String) {
    // commit writes synchronously, so the token is stored before the queued job reads it, and a
    // failed write throws here.
    check(pushPrefs(context).edit().putString("token", token).commit())
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.getSystemService(NotificationManager::class.java)
        .createNotificationChannel(
            NotificationChannel("print_orders_ready", "Έτοιμες φωτογραφίες", NotificationManager.IMPORTANCE_HIGH))
    schedulePushRegistration(context)
}

fun schedulePushRegistration(context: Context) {
    val request = OneTimeWorkRequestBuilder<PushRegistrationWorker>()
        .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build()
    // With APPEND_OR_REPLACE, a new token's job runs after any pending one instead of being
    // dropped, and a failed or cancelled chain is replaced.
    WorkManager.getInstance(context).enqueueUniqueWork(
        "register_order_push", ExistingWorkPolicy.APPEND_OR_REPLACE, request,
    )
}
