/*
 * Stand-in for the cell-DB / lite-DB download server (not available here). Serves POST /renralix and
 * POST /litedb on loopback with com.sun.net.httpserver; each answer is computed from the request and
 * the data file (stubs/server/data.json): patches, PLMNs and the policy. Run from /work/main:
 * `DownloadServer().start()` in a test, or its main() from the command line.
 */
package server

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Locale

class DownloadServer(private val port: Int = 18555, dataFile: File = File("stubs/server/data.json")) {
    private val json = ObjectMapper()
    private val data: JsonNode = json.readTree(dataFile)
    private var server: HttpServer? = null

    /** Every request body received, in order (for tests). */
    val requests = mutableListOf<JsonNode>()

    val address: String get() = "http://127.0.0.1:$port/"

    fun start(): DownloadServer {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/renralix") { answer(it, ::renraLix) }
            createContext("/litedb") { answer(it, ::liteDb) }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
    }

    private fun answer(exchange: HttpExchange, handler: (JsonNode) -> JsonNode) {
        val (status, body) = try {
            val request = json.readTree(exchange.requestBody)
            synchronized(requests) { requests.add(request) }
            200 to json.writeValueAsBytes(handler(request))
        } catch (e: Throwable) {
            System.err.println("download server stand-in: ${exchange.requestURI}: $e")
            400 to (e.message ?: "bad request").toByteArray()
        }
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun now(): Long = System.currentTimeMillis() / 1000

    private fun policy(): ObjectNode = (data["policy"].deepCopy() as ObjectNode).put("ttpPSAddr", address)

    private fun renraLix(req: JsonNode): JsonNode {
        val reqType = req["d0"].asInt()
        val utcKey = (req["d9"].asLong() and 0xFFFF).toInt()
        val asked = req["d10"]?.toList().orEmpty().map {
            intArrayOf(it["d12"].asInt() xor utcKey, it["d13"].asInt() xor utcKey, it["d14"].asInt(), it["d11"].asInt())
        }
        val file = data["patches"].toList()
        // (file patch, version the client has or -1)
        val found: List<Pair<JsonNode, Int>> = when (reqType) {
            0 -> if (asked.isNotEmpty()) {
                asked.mapNotNull { a -> file.find { it.i("lat") == a[0] && it.i("lon") == a[1] && it.i("fcn") == a[2] }?.to(a[3]) }
            } else {
                val gci = req["d6"]?.asLong()
                file.filter { p -> p["cells"].any { it["cid"].asLong() == gci } }.map { it to -1 }
            }
            2 -> asked.chunked(2).filter { it.size == 2 }.flatMap { (a, b) ->
                file.filter {
                    it.i("fcn") == a[2] && it.i("lat") in minOf(a[0], b[0])..maxOf(a[0], b[0]) &&
                        it.i("lon") in minOf(a[1], b[1])..maxOf(a[1], b[1])
                }.map { it to -1 }
            }
            else -> emptyList()
        }
        val patches = json.createArrayNode()
        found.forEach { (p, version) -> patches.add(patch(p, version, utcKey)) }
        val value = json.createObjectNode().put("sN", (req["sN"] ?: req["sn"]).asInt()).put("otk", 0)
        value.set<JsonNode>("patches", patches)
        val resp = json.createObjectNode().put("resultCode", 0).put("message", "OK")
        if (reqType == 3 || (req["d21"]?.asInt() ?: 0) < data["policy"]["ttpVer"].asInt()) resp.set<JsonNode>("ttPol", policy())
        resp.set<JsonNode>("value", value)
        return resp
    }

    private fun patch(p: JsonNode, clientVersion: Int, utcKey: Int): JsonNode {
        val updated = p.i("version") != clientVersion
        val cells = p["cells"].toList()
        val length = cells.sumOf { 27 + if (it.i("ext") == 4) 1 + 5 * it["tps"].size() else 0 }
        val out = json.createObjectNode()
            .put("v1", p.i("patchClass")).put("v2", p.i("fcn")).put("v3", p.i("channel"))
            .put("v4", now() + p.i("ttl")).put("v5", p.i("version"))
            .put("v6", p.i("lat") xor utcKey).put("v7", p.i("lon") xor utcKey)
            .put("v8", length).put("v9", patchKey(p)).put("v10", updated).put("v11", p.i("rat"))
        val outCells = out.putArray("cells")
        if (updated) cells.forEach { c ->
            val cell = outCells.addObject().put("v1", c.i("cid")).put("v2", c.i("pcid")).put("v3", c.i("lac")).put("v4", c.i("ext"))
            c["nCoverage"]?.let { cov ->
                val n = cell.putObject("nCoverage")
                cov.forEachIndexed { i, v -> n.put("v${i + 1}", v.asInt()) }
            }
            val tps = cell.putArray("tps")
            c["tps"]?.forEach { tp -> tps.addObject().put("v1", tp[0].asInt()).put("v2", tp[1].asInt()).put("v3", tp[2].asInt()) }
        }
        return out
    }

    /** Same key as the app builds for a request: AP rat, fcn, 9x9 block, 3x3 block, cell in it. */
    private fun patchKey(p: JsonNode): String {
        val lat = p.i("lat")
        val lon = p.i("lon")
        val apRat = Integer.numberOfTrailingZeros(p.i("rat"))
        return String.format(Locale.ROOT, "%02x%08x%08x%02x%02x", apRat, p.i("fcn"), (lat / 9) * 2000 + lon / 9,
            (lat % 9 / 3) * 3 + lon % 9 / 3, (lat % 3) * 3 + lon % 3)
    }

    private fun liteDb(req: JsonNode): JsonNode {
        val plmnDb = json.createArrayNode()
        req["plmnDb"].forEach { asked ->
            val p = data["plmns"].find { it.i("mcc") == asked.i("mcc") && it.i("mnc") == asked.i("mnc") } ?: return@forEach
            val updated = p.i("dbVersion") != asked.i("dbVersion")
            val responseType = asked.i("requestType")
            val areas = json.createArrayNode()
            if (updated) p["areas"].forEach { a ->
                val enbs = if (responseType == 1 || responseType == 2) a["enbs"].toList() else emptyList()
                val area = areas.addObject().put("areaCode", a.i("areaCode")).put("areaLatIndex", a.i("lat"))
                    .put("areaLonIndex", a.i("lon")).put("areaClass", a.i("class")).put("numEnbInfo", enbs.size)
                val enbInfo = area.putArray("enbInfo")
                enbs.forEach { e -> enbInfo.addObject().put("enbId", e[0].asInt()).put("enbLatIndexDiff", e[1].asInt()).put("enbLonIndexDiff", e[2].asInt()) }
            }
            val plmn = plmnDb.addObject().put("mcc", p.i("mcc")).put("mnc", p.i("mnc")).put("dbVersion", p.i("dbVersion"))
                .put("expiryDate", now() + p.i("ttl")).put("updated", updated).put("responseType", responseType)
                .put("numAreaInfo", areas.size())
            plmn.set<JsonNode>("areaInfo", areas)
        }
        val resp = json.createObjectNode().put("message", "OK").put("resultCode", 0)
        if ((req["policyVer"]?.asInt() ?: 0) < data["policy"]["ttpVer"].asInt()) resp.set<JsonNode>("ttPol", policy())
        val value = resp.putObject("value").put("numPlmnDB", plmnDb.size())
        value.set<JsonNode>("plmnDB", plmnDb)
        return resp
    }

    private fun JsonNode.i(name: String): Int = this[name].asInt()
}

fun main() {
    val server = DownloadServer().start()
    println("download server stand-in on ${server.address}")
}
