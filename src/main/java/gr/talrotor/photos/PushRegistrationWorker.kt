/*
 * Sends the stored push token to the server for each saved order whose status is uploading or
 * received. For each order it records which token was sent and whether the server enabled push.
 * Orders already synced with the same token and marked registered are skipped. Any failed request
 * makes the whole run retry later. With no stored token the run ends successfully.
 */
package gr.talrotor.photos

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

class PushRegistrationWorker(context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters) {
    override suspend fun doWork() = withContext(Dispatchers.IO) {
        val prefs = pushPrefs(applicationContext)
        // With no token yet there is nothing to send, and registerPushToken enqueues this job
        // again once a token arrives.
        val token = prefs.getString("token", null) ?: return@withContext Result.success()
        var retry = false
        val saved = savedOrders(applicationContext)
        for (index in 0 until saved.length()) {
            val order = saved.getJSONObject(index)
            if (order.optString("status") !in listOf("uploading", "received")) continue
            val id = order.getString("id")
            // A new token or a false registered flag causes a fresh PUT, so a token change
            // re-registers every active order.
            if (prefs.getString("synced:$id", null) == token && pushRegistered(applicationContext, id)) {
                continue
            }
            try {
                refreshMutex.withLock {
                    val response = jsonRequest(
                        "/api/orders/$id/push-token", "PUT", JSONObject().put("token", token), order.getString("token"),
                    )
                    check(prefs.edit().putString("synced:$id", token)
                        .putBoolean("registered:$id", response.optBoolean("pushEnabled")).commit())
                }
            } catch (_: Exception) {
                // One order's failure doesn't stop the loop. On retry, orders that already
                // succeeded pass the check above and are skipped.
                retry = true
            }
        }
        if (retry) Result.retry() else Result.success()
    }
}
