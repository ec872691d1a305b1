// Stand-in for the IPTV catalogue API (https://iptv-org.github.io/api/): a local HTTP server that serves
// the static JSON files of stubs/standin/iptv/ the way the real site serves its files.
package standin

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

object IptvStandIn {
    private val dir = File("stubs/standin/iptv")
    private var server: HttpServer? = null
    private var port = 0 // kept, so a restart answers at the address the app already holds

    @Synchronized
    fun start(): String {
        val s = server ?: HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { ex ->
                val file = File(dir, ex.requestURI.path.substringAfterLast('/'))
                val body = if (file.isFile && file.name.endsWith(".json")) file.readBytes() else null
                ex.responseHeaders.add("Content-Type", "application/json")
                ex.sendResponseHeaders(if (body != null) 200 else 404, body?.size?.toLong() ?: -1)
                body?.let { ex.responseBody.write(it) }
                ex.close()
            }
            start()
        }
        server = s
        port = s.address.port
        return "http://127.0.0.1:$port/".also { System.setProperty("iptv.base.url", it) }
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }
}
