/*
 * Background job that refreshes orders and asks WorkManager to retry on any exception.
 */
package gr.talrotor.photos

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

class OrdersWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        return try {
            refreshOrders(applicationContext)
            Result.success()
        } catch (e: Exception) {
            // WorkManager reschedules using its backoff policy instead of failing permanently.
            Result.retry()
        }
    }
}
