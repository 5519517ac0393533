/*
 * Places photo print orders with a remote backend and keeps a local order history in shared
 * preferences. Submission validates the customer and delivery fields, creates the order or resumes
 * a matching unfinished one, uploads each photo not yet accepted, confirms the order, then records
 * the final status. Refreshing polls every saved order, updates its history entry, and may post a
 * local "ready" notification. All HTTP traffic goes through connect, jsonRequest and response,
 * which share one error rule: any non-2xx status becomes an exception.
 */
package gr.talrotor.photos

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

// The system property orders.api points it at another backend, such as the replacement in stubs/.
val ORDERS_API: String = System.getProperty("orders.api") ?: "https://shop-backend.example"

// Live behaviour is enabled by default.
const val ORDERS_LIVE = true

/**
 * historyLock serializes saveOrder's read-modify-write of the history. submitMutex lets only one
 * submission run at a time. refreshMutex does the same for refreshes.
 */
private val historyLock = Any()
private val submitMutex = Mutex()
val refreshMutex = Mutex()

/**
 * Spaces, parentheses, dots and hyphens are stripped before matching 8 to 15 digits with an
 * optional leading plus; for example "+30 (210) 555-1234" becomes "+302105551234", which has 12
 * digits and passes.
 */
fun validMobile(value: String) = value.replace(Regex("[\\s().-]"), "").matches(Regex("\\+?[0-9]{8,15}"))

private fun historyPrefs(context: Context) = context.getSharedPreferences("print_order_history", Context.MODE_PRIVATE)

/**
 * A missing key yields "[]", and unparsable stored data yields an empty array rather than an
 * exception.
 */
fun savedOrders(context: Context): JSONArray = try { JSONArray(historyPrefs(context).getString("orders", "[]")) } catch (_: Throwable) { JSONArray() }

/**
 * An entry with the same id is replaced at its existing position; otherwise the order is appended.
 * commit() writes synchronously, and check throws IllegalStateException if the write fails.
 */
private fun saveOrder(context: Context, order: JSONObject) = synchronized(historyLock) {
    val orders = savedOrders(context)
    val next = JSONArray()
    var replaced = false
    for (i in 0 until orders.length()) {
        val current = orders.getJSONObject(i)
        if (current.getString("id") == order.getString("id")) {
            next.put(order); replaced = true
        } else next.put(current)
    }
    if (!replaced) next.put(order)
    check(historyPrefs(context).edit().putString("orders", next.toString()).commit()) { "Δεν αποθηκεύτηκε η παραγγελία στη συσκευή." }
}

/**
 * Redirects are not followed, so a 3xx reply reaches response() as a non-2xx status and raises an
 * error. A token adds a Bearer Authorization header.
 */
private fun connect(path: String, method: String, token: String? = null) =
    (URL(ORDERS_API + path).openConnection() as HttpURLConnection).apply {
        requestMethod = method; connectTimeout = 20_000; readTimeout = 60_000; instanceFollowRedirects = false
        if (token != null) setRequestProperty("Authorization", "Bearer $token")
    }

/**
 * The error stream is used for non-2xx replies. The body is cut to 65,536 characters, and non-JSON
 * text becomes an empty object. A failure throws with the server's "error" field or a generic
 * message carrying the status. The connection is disconnected on both paths.
 */
private fun response(connection: HttpURLConnection): JSONObject = try {
    val status = connection.responseCode
    val stream = if (status in 200..299) connection.inputStream else connection.errorStream
    val body = stream?.use { it.bufferedReader(Charsets.UTF_8).readText().take(65_536) }.orEmpty()
    val json = try { JSONObject(body) } catch (_: Throwable) { JSONObject() }
    if (status !in 200..299) throw IllegalStateException(json.optString("error", "Ο διακομιστής δεν δέχτηκε το αίτημα ($status)."))
    json
} finally { connection.disconnect() }

/**
 * A body is sent as UTF-8 JSON with a fixed length equal to its byte count. Without a body, the
 * request is sent with no payload.
 */
fun jsonRequest(path: String, method: String, body: JSONObject? = null, token: String? = null): JSONObject {
    val connection = connect(path, method, token)
    if (body != null) {
        val bytes = body.toString().toByteArray(Charsets.UTF_8)
        connection.doOutput = true; connection.setRequestProperty("Content-Type", "application/json")
        connection.setFixedLengthStreamingMode(bytes.size)
        connection.outputStream.use { it.write(bytes) }
    }
    return response(connection)
}

/**
 * The mutex is taken before switching to the IO dispatcher, so a second call waits for the whole
 * first submission to finish. The function returns the order id.
 */
suspend fun submitOrder(context: Context, name: String, phone: String, photos: List<PrintPhoto>, deliveryMethod: String, deliveryAddress: String, deliveryArea: String, deliveryNotes: String, onProgress: (String) -> Unit): String = submitMutex.withLock {
    withContext(Dispatchers.IO) {
        val cleanName = name.trim(); val cleanPhone = phone.trim()
        require(deliveryMethod in setOf("pickup", "delivery")) { "Μη έγκυρος τρόπος παραλαβής." }
        // For pickup, the three delivery fields are forced to empty strings, so pickup requests
        // and signatures never carry stray delivery text.
        val cleanAddress = if (deliveryMethod == "delivery") deliveryAddress.trim() else ""
        val cleanArea = if (deliveryMethod == "delivery") deliveryArea.trim() else ""
        val cleanNotes = if (deliveryMethod == "delivery") deliveryNotes.trim() else ""
        require(deliveryMethod != "delivery" || (cleanAddress.isNotBlank() && cleanArea.isNotBlank())) { "Συμπληρώστε διεύθυνση και περιοχή παράδοσης." }
        require(cleanAddress.length <= 200 && cleanArea.length <= 100 && cleanNotes.length <= 300) { "Τα στοιχεία παράδοσης είναι υπερβολικά μεγάλα." }
        require(cleanName.length >= 3 && validMobile(cleanPhone)) { "Συμπληρώστε ονοματεπώνυμο και έγκυρο κινητό." }
        require(photos.isNotEmpty()) { "Επιλέξτε φωτογραφίες." }
        // The signature and deliverySignature fingerprint the order's contents. A retry with the
        // same photos, name, phone and delivery details finds the cached "uploading" order and
        // resumes it instead of creating another.
        val signature = JSONArray().apply { photos.forEach { put(JSONObject().put("uri", it.uri.toString()).put("size", it.size).put("quantity", it.quantity)) } }.toString()
        val deliverySignature = JSONObject().put("deliveryMethod", deliveryMethod).put("deliveryAddress", cleanAddress).put("deliveryArea", cleanArea).put("deliveryNotes", cleanNotes).toString()
        var saved = savedOrders(context).let { cached -> (0 until cached.length()).asSequence().map(cached::getJSONObject).firstOrNull { it.optString("status") == "uploading" && it.optString("signature") == signature && it.optString("name") == cleanName && it.optString("phone") == cleanPhone && it.optString("deliverySignature", "") == deliverySignature } }
        if (saved == null) {
            onProgress("Δημιουργία παραγγελίας…")
            // The pending-creation key and token are committed before the POST. If creation fails
            // or its reply is lost, the next attempt with identical contents sends the same
            // requestToken. Different contents generate a fresh 64-character hex token.
            val creation = context.getSharedPreferences("print_pending_creation", Context.MODE_PRIVATE)
            val requestKey = signature + cleanName + cleanPhone + deliverySignature
            // Reuse the token of an unfinished creation with the same contents.
            val requestToken = creation.getString("token", null)?.takeIf { creation.getString("key", "") == requestKey }
                ?: (UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", ""))
            check(creation.edit().putString("key", requestKey).putString("token", requestToken).commit()) { "Δεν αποθηκεύτηκε η αποστολή." }
            val clientPhotos = JSONArray().apply { photos.forEach { put(JSONObject().put("size", it.size).put("quantity", it.quantity)) } }
            // The server reply must supply id, token and photos, which are read later. It is
            // extended with local fields and stored as "uploading", so the upload step can be
            // resumed.
            saved = jsonRequest("/api/orders", "POST", JSONObject().put("name", cleanName).put("phone", cleanPhone)
                .put("deliveryMethod", deliveryMethod).put("deliveryAddress", cleanAddress).put("deliveryArea", cleanArea).put("deliveryNotes", cleanNotes)
                .put("consent", true).put("requestToken", requestToken).put("photos", clientPhotos))
                .put("status", "uploading").put("signature", signature).put("name", cleanName).put("phone", cleanPhone)
                .put("deliveryMethod", deliveryMethod).put("deliveryAddress", cleanAddress).put("deliveryArea", cleanArea).put("deliveryNotes", cleanNotes).put("deliverySignature", deliverySignature)
            // The pending creation is cleared only after the order is saved locally.
            saveOrder(context, saved); creation.edit().clear().commit()
        }
        requireNotNull(saved); val id = saved.getString("id"); val token = saved.getString("token")
        // Uploads run only while the server still reports "uploading"; otherwise the flow goes
        // straight to the final confirmation read.
        val status = jsonRequest("/api/orders/$id", "GET", token = token)
        if (status.optString("status") == "uploading") {
            val createdPhotos = saved.getJSONArray("photos"); val accepted = status.getJSONArray("photos")
            // Local photos are paired with the server's photo ids by position, so photos[index]
            // uploads to createdPhotos[index].
            photos.indices.forEach { index ->
                val photoId = createdPhotos.getJSONObject(index).getString("id")
                // A photo counts as done when the server lists its id with a byte count above
                // zero, so resumed submissions skip it.
                val alreadyUploaded = (0 until accepted.length()).any { slot -> val item = accepted.getJSONObject(slot); item.getString("id") == photoId && item.optLong("bytes") > 0 }
                if (alreadyUploaded) return@forEach
                onProgress("Αποστολή φωτογραφίας ${index + 1}/${photos.size}…")
                val source = photos[index].uri; val type = context.contentResolver.getType(source) ?: "image/jpeg"
                // Copying to a temporary file first gives the exact length needed for fixed-length
                // streaming. It also enforces the 25 MB limit (26,214,400 bytes) before anything
                // is sent. The file is deleted in finally even when the upload fails.
                val temporary = File.createTempFile("print_upload_", ".tmp", context.cacheDir)
                try {
                    var total = 0L
                    // A null input stream from the content resolver raises an error asking the
                    // user to pick the photo again.
                    context.contentResolver.openInputStream(source)?.use { input -> temporary.outputStream().use { output -> val buffer = ByteArray(32 * 1024); while (true) { val read = input.read(buffer); if (read < 0) break; total += read; require(total <= 25L * 1024 * 1024) { "Η φωτογραφία ${index + 1} ξεπερνά τα 25 MB." }; output.write(buffer, 0, read) } } } ?: error("Δεν ανοίγει η φωτογραφία ${index + 1}. Επιλέξτε την ξανά.")
                    require(temporary.length() > 0) { "Η φωτογραφία ${index + 1} είναι κενή." }
                    val connection = connect("/api/orders/$id/photos/$photoId", "PUT", token)
                    connection.doOutput = true; connection.setRequestProperty("Content-Type", type); connection.setFixedLengthStreamingMode(temporary.length())
                    temporary.inputStream().use { input -> connection.outputStream.use { input.copyTo(it, 32 * 1024) } }
                    response(connection)
                } finally { temporary.delete() }
            }
            onProgress("Επιβεβαίωση παραγγελίας…")
            // An empty-body POST to the order asks the server to finish it after all photos are
            // uploaded.
            jsonRequest("/api/orders/$id", "POST", JSONObject(), token)
        }
        val confirmed = jsonRequest("/api/orders/$id", "GET", token = token)
        val confirmedStatus = confirmed.optString("status")
        // The order is treated as complete only if the server now returns a non-blank status other
        // than "uploading"; otherwise this throws and the saved entry stays "uploading" for a
        // later retry.
        check(confirmedStatus.isNotBlank() && confirmedStatus != "uploading") { "Η ολοκλήρωση της παραγγελίας δεν επιβεβαιώθηκε. Δοκιμάστε ξανά." }
        // Dropping both signatures means this order can no longer be picked up by the resume
        // lookup.
        saved.put("status", confirmedStatus).put("message", confirmed.optString("message")).put("readyAt", confirmed.optString("readyAt")); saved.remove("signature"); saved.remove("deliverySignature")
        saveOrder(context, saved); schedulePushRegistration(context); id
    }
}

/**
 * Push registration is scheduled before the lock is taken, so it is requested even while another
 * refresh holds refreshMutex.
 */
suspend fun refreshOrders(context: Context) = withContext(Dispatchers.IO) {
    schedulePushRegistration(context)
    refreshMutex.withLock {
        val orders = savedOrders(context)
        // An order the server refuses is skipped, so the rest are still refreshed; the first
        // failure is raised once the loop is done.
        var failure: Exception? = null
        for (i in 0 until orders.length()) {
        val saved = orders.getJSONObject(i)
        val remote = try { jsonRequest("/api/orders/${saved.getString("id")}", "GET", token = saved.getString("token")) } catch (e: Exception) { if (failure == null) failure = e; continue }
        // deliveryMethod falls back to "pickup" when the server omits it.
        saved.put("status", remote.getString("status")).put("message", remote.optString("message")).put("readyAt", remote.optString("readyAt")).put("deliveryMethod", remote.optString("deliveryMethod", "pickup"))
            // A local notification is posted only for ready orders with no push registration for
            // that id that have not been notified yet. The flag is set only when notifyReady
            // returns true, so a blocked notification is tried again on the next refresh.
            if (saved.optString("status") == "ready" && !pushRegistered(context, saved.getString("id")) && !saved.optBoolean("notifiedV2")) {
                if (notifyReady(context, saved.getString("id"), saved.optString("message"))) saved.put("notifiedV2", true)
            }
            // Each order is saved on its own, and saveOrder replaces the entry by id.
            saveOrder(context, saved)
        }
        failure?.let { throw it }
    }
}

/**
 * Returns false, without posting anything, if notification permission is missing on Android 13+,
 * notifications are disabled for the app, or the channel's importance is none. Otherwise it posts
 * and returns true.
 */
fun notifyReady(context: Context, id: String, message: String): Boolean {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) return false
    val manager = context.getSystemService(NotificationManager::class.java)
    if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) return false
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // The channel is created on every call; on Android, recreating an existing channel leaves
        // the user's settings unchanged, which is why the importance check after it still works.
        manager.createNotificationChannel(NotificationChannel("print_orders_ready", "Έτοιμες φωτογραφίες", NotificationManager.IMPORTANCE_HIGH))
        if (manager.getNotificationChannel("print_orders_ready").importance == NotificationManager.IMPORTANCE_NONE) return false
    }
    val intent = Intent(context, MainActivity::class.java).putExtra("show_orders", true)
    // id.hashCode() serves as both the request code and the notification id, so a later update for
    // the same order replaces its notification.
    val pending = PendingIntent.getActivity(context, id.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    manager.notify(
        id.hashCode(),
        NotificationCompat.Builder(context, "print_orders_ready").setSmallIcon(R.drawable.ic_notification_photo)
            .setPriority(NotificationCompat.PRIORITY_HIGH).setDefaults(NotificationCompat.DEFAULT_ALL)
            .setContentTitle("Ενημέρωση παραγγελίας Lumen Prints").setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message)).setContentIntent(pending).setAutoCancel(true).build()
    )
    return true
}

/**
 * A unique periodic job runs every 15 minutes when a network is connected. KEEP leaves an
 * already-enqueued schedule untouched, so calling this repeatedly does not reset the timer.
 */
fun scheduleOrderChecks(context: Context) {
    WorkManager.getInstance(context).enqueueUniquePeriodicWork(
        "print_order_checks", ExistingPeriodicWorkPolicy.KEEP,
        PeriodicWorkRequestBuilder<OrdersWorker>(15, TimeUnit.MINUTES).setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build()
    )
}
