/*
 * Stand-in for the shop's orders backend at ORDERS_API (https://shop-backend.example), which can't be
 * had here: a small working replacement, written from what OrdersClient.kt and PushRegistrationWorker.kt
 * send and read. It keeps its orders in memory and serves them over HTTP on this machine, at the
 * address that the system property orders.api gives (pom.xml sets it for the tests).
 * Marking an order ready is the shop's act: only markReady, called by a test, does it.
 */
package gr.talrotor.photos.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URI
import java.time.Instant
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class OrdersBackend(address: String = System.getProperty("orders.api")) : AutoCloseable {
    class Photo(val id: String, val size: String, val quantity: Int) { var bytes: ByteArray? = null }

    class Order(val id: String, val token: String, val request: JSONObject, val photos: List<Photo>) {
        var status = "uploading"; var message = ""; var readyAt = ""; var pushToken: String? = null
    }

    private class Failure(val code: Int, message: String) : Exception(message)

    val orders = LinkedHashMap<String, Order>()
    private val byRequestToken = HashMap<String, Order>()
    private val server = HttpServer.create(InetSocketAddress("localhost", URI(address).port), 0)

    init {
        server.createContext("/api/orders") { exchange -> synchronized(this) { answer(exchange) } }
        server.start()
    }

    /** The shop marks the order ready for pickup or delivery. */
    fun markReady(id: String, message: String) = synchronized(this) {
        orders.getValue(id).apply { status = "ready"; this.message = message; readyAt = Instant.now().toString() }
    }

    override fun close() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val (code, body) = try {
            val parts = exchange.requestURI.path.removePrefix("/api/orders").split('/').filter { it.isNotEmpty() }
            val input = exchange.requestBody.readBytes()
            route(exchange.requestMethod, parts, exchange.requestHeaders.getFirst("Authorization"), input)
        } catch (failure: Failure) {
            failure.code to JSONObject().put("error", failure.message)
        } catch (error: Exception) {
            400 to JSONObject().put("error", "Μη έγκυρο αίτημα.")
        }
        val bytes = body.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(method: String, parts: List<String>, authorization: String?, input: ByteArray): Pair<Int, JSONObject> {
        if (parts.isEmpty() && method == "POST") return create(JSONObject(String(input, Charsets.UTF_8)))
        val order = orders[parts.firstOrNull()] ?: throw Failure(404, "Η παραγγελία δεν βρέθηκε.")
        if (authorization != "Bearer ${order.token}") throw Failure(401, "Δεν επιτρέπεται η πρόσβαση.")
        return when {
            parts.size == 1 && method == "GET" -> 200 to state(order)
            parts.size == 1 && method == "POST" -> {
                if (order.status == "uploading") {
                    if (order.photos.any { it.bytes == null }) throw Failure(409, "Λείπουν φωτογραφίες της παραγγελίας.")
                    order.status = "received"
                }
                200 to state(order)
            }
            parts.size == 3 && parts[1] == "photos" && method == "PUT" -> {
                val photo = order.photos.firstOrNull { it.id == parts[2] } ?: throw Failure(404, "Η φωτογραφία δεν βρέθηκε.")
                if (order.status != "uploading") throw Failure(409, "Η παραγγελία έχει ήδη ολοκληρωθεί.")
                if (input.isEmpty()) throw Failure(400, "Η φωτογραφία είναι κενή.")
                photo.bytes = input
                200 to JSONObject().put("id", photo.id).put("bytes", input.size)
            }
            parts.size == 2 && parts[1] == "push-token" && method == "PUT" -> {
                order.pushToken = JSONObject(String(input, Charsets.UTF_8)).getString("token").takeIf { it.isNotBlank() }
                200 to JSONObject().put("pushEnabled", order.pushToken != null)
            }
            else -> throw Failure(405, "Μη υποστηριζόμενο αίτημα.")
        }
    }

    private fun create(request: JSONObject): Pair<Int, JSONObject> {
        val requestToken = request.getString("requestToken")
        val order = byRequestToken[requestToken] ?: run {
            if (request.getString("name").trim().length < 3 || request.getString("phone").isBlank()) throw Failure(422, "Συμπληρώστε ονοματεπώνυμο και κινητό.")
            if (!request.optBoolean("consent")) throw Failure(422, "Χρειάζεται συμφωνία.")
            val method = request.getString("deliveryMethod")
            if (method !in setOf("pickup", "delivery")) throw Failure(422, "Μη έγκυρος τρόπος παραλαβής.")
            if (method == "delivery" && (request.optString("deliveryAddress").isBlank() || request.optString("deliveryArea").isBlank())) throw Failure(422, "Συμπληρώστε διεύθυνση και περιοχή.")
            val photos = request.getJSONArray("photos").let { array ->
                (0 until array.length()).map { array.getJSONObject(it) }.map { Photo(UUID.randomUUID().toString(), it.getString("size"), it.getInt("quantity")) }
            }
            if (photos.isEmpty()) throw Failure(422, "Η παραγγελία δεν έχει φωτογραφίες.")
            Order(UUID.randomUUID().toString(), UUID.randomUUID().toString(), request, photos).also { orders[it.id] = it; byRequestToken[requestToken] = it }
        }
        val photos = JSONArray().apply { order.photos.forEach { put(JSONObject().put("id", it.id).put("size", it.size).put("quantity", it.quantity)) } }
        return 201 to JSONObject().put("id", order.id).put("token", order.token).put("status", order.status).put("photos", photos)
    }

    private fun state(order: Order): JSONObject {
        val photos = JSONArray().apply { order.photos.forEach { put(JSONObject().put("id", it.id).put("bytes", it.bytes?.size ?: 0)) } }
        return JSONObject().put("status", order.status).put("message", order.message).put("readyAt", order.readyAt)
            .put("deliveryMethod", order.request.getString("deliveryMethod")).put("photos", photos)
    }
}
