/*
 * Stand-in for the TV API, the app's backend, which can't be had here. A local HTTP server on
 * 127.0.0.1 and a free port that answers the paths the app calls from the small data set beside
 * it (tvapi-data.json): regions and sign-in for the stored account, receipts (always unpaid), the
 * device profile, discovery pages, collections, asset queries (paged), the day's programmes,
 * entitlements, favourites, settings, the parental PIN and members, the texts of a language, and a silent stream to play. It keeps what the app writes for as
 * long as it runs.
 */
package tvapi

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class TvApiStandIn(private val data: JsonObject = loadData()) {

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val account = data.getAsJsonObject("account")
    private var pin: String? = data.get("pin")?.takeUnless { it.isJsonNull }?.asString
    private var settings = data.getAsJsonObject("settings")
    private val favourites = data.getAsJsonArray("favourites").map { it.asString }.toMutableSet()
    private val members = data.getAsJsonArray("members").map { it.asJsonObject }.toMutableList()
    private val assets = data.getAsJsonArray("assets").map { it.asJsonObject }
    private val downloaded = mutableSetOf<String>()
    private val smsPending = mutableSetOf<String>()
    private var sessions = 0

    /** Asset queries whose pages wait, as over a slow network, until their latch opens (ten seconds at most). */
    val held = ConcurrentHashMap<String, CountDownLatch>()

    /** The base URL the app's endpoint setting takes, ending in "/v1/". */
    val url: String get() = "http://127.0.0.1:${server.address.port}/v1/"

    /** The SSO token that signs the stored account in, as its sign-in page would hand it over. */
    val ssoToken: String get() = account.get("ssoToken").asString

    private class Answer(val code: Int, val body: JsonElement? = null)

    fun start(): TvApiStandIn = apply {
        server.createContext("/v1/") { exchange ->
            try {
                answer(exchange)
            } finally {
                exchange.close()
            }
        }
        // A held page waits on its own thread, while the other requests are answered.
        server.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/v1/").trimEnd('/')
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val body = exchange.requestBody.readBytes().decodeToString().takeIf { it.isNotBlank() }?.let(JsonParser::parseString)
        if (path == "assets") held[query["query"]]?.await(10, TimeUnit.SECONDS)
        if (exchange.requestMethod == "GET" && path.startsWith("streams/")) return send(exchange, 200, silence(10), "audio/wav")
        val answer = synchronized(this) { route(exchange.requestMethod, path.split('/'), query, body?.asJsonObject) }
        val text = answer.body?.let(Gson()::toJson)
        send(exchange, answer.code, text?.encodeToByteArray(), "application/json")
    }

    private fun send(exchange: HttpExchange, code: Int, bytes: ByteArray?, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, bytes?.size?.toLong()?.takeIf { it > 0 } ?: -1)
        bytes?.let { exchange.responseBody.write(it) }
    }

    private fun route(method: String, path: List<String>, query: Map<String, String>, body: JsonObject?): Answer =
        when {
            method == "GET" && path == listOf("provision") -> Answer(200, provision())
            // A member's session: refused for a member the account does not have.
            method == "POST" && path == listOf("auth", "sso") && body?.text("memberId")?.let { id -> members.none { it.text("id") == id } } == true ->
                Answer(403, error("sg.ui.member.unknown", "No such member"))
            method == "POST" && path.firstOrNull() == "auth" -> signIn(path.getOrNull(1), body)
            method == "GET" && path == listOf("profile") -> Answer(200, data.get("profile"))
            method == "GET" && path.size == 2 && path[0] == "discovery" -> found(data.getAsJsonObject("discovery").get(path[1]))
            method == "GET" && path.size == 2 && path[0] == "collections" -> collection(path[1], query["asset"])
            method == "GET" && path == listOf("assets") -> assetPage(query)
            method == "GET" && path.size == 2 && path[0] == "assets" -> found(assets.firstOrNull { it.text("id") == path[1] })
            method == "GET" && path.size == 3 && path[2] == "blackouts" -> Answer(200, JsonObject())
            method == "POST" && path.size == 3 && path[2] == "play" -> play(path[1])
            // An asset is handed out for download once; asking again renews its licence, which a
            // licence server here always refuses.
            method == "POST" && path.size == 3 && path[2] == "download" ->
                if (downloaded.add(path[1])) play(path[1]) else Answer(403, error("sg.ui.download.renew.refused", "Licence renewal refused"))
            method == "GET" && path == listOf("schedule", "now") -> Answer(200, schedule(query["channels"].orEmpty().split(',')))
            method == "GET" && path == listOf("entitlements") -> Answer(200, data.get("entitlements"))
            method == "GET" && path == listOf("environments") -> Answer(200, data.get("environments"))
            path == listOf("favourites") -> favourites(method, body)
            path == listOf("settings") -> {
                if (method == "PUT" && body != null) settings = body
                Answer(200, settings)
            }
            path.firstOrNull() == "pins" -> pins(method, path.drop(2), body)
            path.firstOrNull() == "members" -> members(method, path.getOrNull(1), body)
            method == "GET" && path.size == 2 && path[0] == "translations" -> found(data.getAsJsonObject("translations")?.get(path[1]))
            else -> Answer(404)
        }

    private fun found(value: JsonElement?) = if (value == null || value.isJsonNull) Answer(404) else Answer(200, value)

    /** The regions, and each sign-in function at its path on this server. */
    private fun provision() = JsonObject().apply {
        add("regions", data.get("regions"))
        add("session", data.get("session"))
        add("authentication", JsonArray().apply {
            mapOf("Sso" to "sso", "OrangeSmsLogin" to "sms", "Demo" to "demo", "Receipt" to "receipt").forEach { (function, path) ->
                add(JsonObject().apply { addProperty("function", function); addProperty("endpoint", "${url}auth/$path") })
            }
        })
    }

    /** A session for the stored account's SSO token; an SMS code or the demo gives such a token first. */
    private fun signIn(function: String?, body: JsonObject?): Answer = when (function) {
        "sso" -> if (body?.text("ssoToken") == account.text("ssoToken") || body?.text("ssoToken") == account.text("demoToken")) {
            Answer(200, JsonObject().apply {
                addProperty("token", account.text("sessionToken"))
                body?.text("memberId")?.let { addProperty("token", "${account.text("sessionToken")}-member-$it") }
                listOf("userName", "communityName", "brandName", "userId", "passToken").forEach { addProperty(it, account.text(it)) }
                addProperty("consent", account.get("consent").asBoolean)
            })
        } else {
            Answer(403, error("sg.ui.sso.invalid", "Unknown SSO token"))
        }
        // A phone number (or the line's token) gets a pending token; the code sent with it gives the SSO token.
        "sms" -> when {
            body?.has("code") != true -> Answer(200, result("Proceed", "sms-pending-${smsPending.size + 1}".also { smsPending += it }))
            body.text("ssoToken") in smsPending && body.text("code") == account.text("smsCode") ->
                Answer(200, result("Success", account.text("ssoToken")))
            else -> Answer(200, result("Invalid", null).apply { addProperty("label", "sg.ui.signin.sms.refused") })
        }
        "demo" -> Answer(200, result("Success", account.text("demoToken")))
        // No purchase is ever granted here: every receipt is found unpaid.
        "receipt" -> Answer(200, JsonObject().apply { addProperty("valid", false) })
        else -> Answer(404)
    }

    private fun result(outcome: String, ssoToken: String?) = JsonObject().apply {
        addProperty("authenticationResult", outcome)
        ssoToken?.let { addProperty("ssoToken", it) }
    }

    private fun error(label: String, message: String) = JsonObject().apply {
        addProperty("errorLevel", "error")
        addProperty("label", label)
        addProperty("message", message)
    }

    /**
     * A collection's rows; "{asset}" in a row's query stands for the asset it is asked for. Only a
     * series has episodes: for another asset the episodes collection has no rows.
     */
    private fun collection(name: String, asset: String?): Answer {
        if (name == "episodes" && assets.none { it.text("id") == asset && it.text("type") == "vodSeries" }) {
            return Answer(200, JsonObject().apply { add("collections", JsonArray()) })
        }
        val rows = data.getAsJsonObject("collections").get(name) ?: return Answer(404)
        return Answer(200, JsonParser.parseString(Gson().toJson(rows).replace("{asset}", asset.orEmpty())))
    }

    /**
     * The assets a query selects, a page at a time. A query is "field=value" terms joined by ";";
     * an asset matches when each field holds that value, or lacks the field when the value is
     * empty. "from" is the index the page starts at, and "next" that of the page after.
     */
    private fun assetPage(query: Map<String, String>): Answer {
        val terms = query["query"].orEmpty().split(';').filter { '=' in it }.map { it.substringBefore('=') to it.substringAfter('=') }
        val selected = assets.filter { asset -> terms.all { (field, value) -> asset.text(field).orEmpty() == value } }
        val from = query["from"]?.toIntOrNull() ?: 0
        val limit = query["limit"]?.toIntOrNull() ?: selected.size
        val page = selected.drop(from).take(limit)
        return Answer(200, JsonObject().apply {
            add("assets", JsonArray().apply { page.forEach(::add) })
            add("next", if (from + limit < selected.size) Gson().toJsonTree("${from + limit}") else JsonNull.INSTANCE)
        })
    }

    /** Every asset plays the same silent clear stream, served here, each time under a new session as a CDN hands them out. */
    private fun play(id: String): Answer {
        if (assets.none { it.text("id") == id }) return Answer(404)
        return Answer(200, JsonObject().apply {
            addProperty("url", "${url}streams/$id.wav?session=${++sessions}")
            addProperty("mediaType", "mp4")
        })
    }

    /**
     * The programmes of each channel from yesterday until tomorrow: the channel's programme list
     * repeats from midnight (UTC), each for its minutes.
     */
    private fun schedule(channelIds: List<String>) = JsonObject().apply {
        val day = 24 * 60 * 60 * 1000L
        val midnight = System.currentTimeMillis() / day * day
        add("channels", JsonArray().apply {
            channelIds.forEach { channelId ->
                val channel = assets.firstOrNull { it.text("id") == channelId } ?: return@forEach
                val programmes = data.getAsJsonObject("programmes").getAsJsonArray(channelId) ?: return@forEach
                add(JsonObject().apply {
                    addProperty("channelId", channelId)
                    add("programs", JsonArray().apply {
                        var start = midnight - day
                        var index = 0
                        while (start < midnight + 2 * day) {
                            val programme = programmes[index % programmes.size()].asJsonObject
                            val end = start + programme.get("minutes").asLong * 60_000
                            add(JsonObject().apply {
                                addProperty("id", "$channelId-$start")
                                addProperty("type", "epg")
                                addProperty("title", programme.text("title"))
                                addProperty("channelId", channelId)
                                addProperty("channelTitle", channel.text("title"))
                                addProperty("start", start)
                                addProperty("end", end)
                            })
                            start = end
                            index++
                        }
                    })
                })
            }
        })
    }

    private fun favourites(method: String, body: JsonObject?): Answer {
        if (method == "PATCH") {
            body?.getAsJsonArray("add")?.forEach { favourites += it.asString }
            body?.getAsJsonArray("remove")?.forEach { favourites -= it.asString }
            return Answer(204)
        }
        return Answer(200, JsonObject().apply { add("assets", Gson().toJsonTree(favourites)) })
    }

    /** The parental PIN: whether it exists, a check, and a change that needs the old PIN. */
    private fun pins(method: String, rest: List<String>, body: JsonObject?): Answer = when {
        method == "GET" -> Answer(200, JsonObject().apply { addProperty("exists", pin != null) })
        method == "POST" && rest == listOf("verify") ->
            if (pin != null && body?.text("pin") == pin) Answer(204) else Answer(403, error("sg.ui.pin.wrong", "Wrong PIN"))
        method == "PUT" -> if (pin == null || body?.text("oldPin") == pin) {
            pin = body?.text("newPin")
            Answer(204)
        } else {
            Answer(403, error("sg.ui.pin.wrong", "Wrong PIN"))
        }
        else -> Answer(404)
    }

    private fun members(method: String, id: String?, body: JsonObject?): Answer = when {
        id == "avatars" -> Answer(200, data.get("avatars"))
        method == "GET" -> Answer(200, Gson().toJsonTree(members))
        method == "POST" && body != null -> {
            body.addProperty("id", "${(members.mapNotNull { it.text("id")?.toIntOrNull() }.maxOrNull() ?: 0) + 1}")
            members += body
            Answer(200, body)
        }
        method == "PUT" && body != null && members.removeIf { it.text("id") == id } -> {
            body.addProperty("id", id)
            members += body
            Answer(200, body)
        }
        method == "DELETE" && members.removeIf { it.text("id") == id } -> Answer(204)
        else -> Answer(404)
    }

    private fun JsonObject.text(field: String): String? = get(field)?.takeUnless { it.isJsonNull }?.asString

    /** A 16-bit mono WAV file of [seconds] of silence, which the app's media pipeline plays without a codec. */
    private fun silence(seconds: Int): ByteArray {
        val rate = 11025
        val size = rate * 2 * seconds
        return ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + size).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(size).array()
    }

    companion object {
        fun loadData(): JsonObject = TvApiStandIn::class.java.getResourceAsStream("tvapi-data.json")!!
            .reader().use { JsonParser.parseReader(it).asJsonObject }
    }
}
