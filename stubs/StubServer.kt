// Stands in for the app's API server, which can't be had here: answers ApiClient's wallet, slider
// and game requests on this machine from stubs/records.json, and serves the images in stubs/images.
package stubs

import com.brivarix.ratan.api.ApiClient
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URI

object StubServer {
    /** Read at every request. */
    var dataFile = File("stubs/records.json")
    private var server: HttpServer? = null

    fun start() {
        if (server != null) return
        server = HttpServer.create(InetSocketAddress("localhost", URI(ApiClient.BASE_URL).port), 0).apply {
            createContext("/") { exchange ->
                val bytes = answer(exchange)
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            start()
        }
    }

    private fun answer(exchange: HttpExchange): ByteArray {
        val records = Gson().fromJson(dataFile.readText(), JsonObject::class.java)
        val path = exchange.requestURI.path
        val json = when (path) {
            "/wallet" -> {
                val phone = exchange.requestURI.query.substringAfter("phone=")
                val user = records["users"].asJsonArray.find { it.asJsonObject["phone"].asString == phone }
                mapOf("success" to if (user == null) "0" else "1", "data" to user)
            }
            "/slider" -> mapOf("result" to records["slider"].asJsonArray.map {
                mapOf("image" to "${ApiClient.BASE_URL}images/${it.asString}")
            })
            "/games" -> mapOf("result" to records["games"])
            else -> return File("stubs/images", path.substringAfterLast('/')).readBytes()
        }
        return Gson().toJson(json).toByteArray()
    }
}
