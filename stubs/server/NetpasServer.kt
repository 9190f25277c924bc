/*
 * Stand-in for the netpas backend, which can't be had: a small working replacement on loopback,
 * on the JDK's HTTP server with Java-WebSocket's server for the socket. It answers every call of
 * http/HttpUtils.kt with {code, msg, data}, keeps users, tokens, codes, node use, feedback,
 * uploads and orders while it runs, and reads its catalogue from netpas-data.json beside it.
 * Billing is a stand-in too: an order stays unpaid.
 *
 * Run: mvn -q compile exec:java -Dexec.mainClass=netpas.server.NetpasServerKt [-Dexec.args="8080 8081"]
 */
package netpas.server

import com.example.netpas.websocket.MessageType
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import kotlin.random.Random
import okhttp3.MultipartReader
import okio.buffer
import okio.source
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer

/**
 * A refusal: code and msg go into the envelope.
 */
class Refused(val code: Int, msg: String) : Exception(msg)

class User(val uid: Int, val deviceId: String?, val superiorId: String, val partnerId: String) {
    var email: String? = null
    var phoneNumber: String? = null
    var password: String? = null
    var vipType = 0
    var vipEnd: LocalDateTime? = null
    var receiveVipCount = 0
    var lastReceive: LocalDate? = null
    var usedData = 0L
    var node: JsonObject? = null
    var nodeState = 0
}

class NetpasServer(port: Int = 0, socketPort: Int = 0) {
    private val gson = Gson()
    private val loopback = InetAddress.getLoopbackAddress()
    private val http = HttpServer.create(InetSocketAddress(loopback, port), 0)
    private val socketStarted = CountDownLatch(1)
    private val socket = object : WebSocketServer(InetSocketAddress(loopback, socketPort)) {
        override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {}
        override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {}
        override fun onError(conn: WebSocket?, ex: Exception) = println("[netpas-server] socket: ${ex.message}")
        override fun onStart() = socketStarted.countDown()

        // A heartbeat frame is answered with the same code.
        override fun onMessage(conn: WebSocket, message: String) {
            val code = JsonParser.parseString(message).asJsonObject["code"].asInt
            if (code == MessageType.HEARTBEAT.code) conn.send(gson.toJson(mapOf("code" to code, "data" to "")))
        }
    }

    private val data = JsonParser.parseReader(javaClass.getResourceAsStream("/netpas-data.json")!!.reader()).asJsonObject
    private val config = data["config"].asJsonObject
    private val nodes = data["nodes"].asJsonArray.map { it.asJsonObject }
    private val plans = data["vip"].asJsonArray.map { it.asJsonObject }
    private val channels = data["channels"].asJsonArray.map { it.asJsonObject }

    val users = ArrayList<User>()
    private val tokens = HashMap<String, User>()
    private val feedback = ArrayList<JsonObject>()
    private val orders = ArrayList<JsonObject>()
    private val uploads: File = Files.createTempDirectory("netpas-uploads").toFile()

    /**
     * The codes sent, by phone number or email; the server prints each one, as it stands in for
     * the SMS and mail service.
     */
    val codes = HashMap<String, String>()

    val baseUrl get() = "http://${loopback.hostAddress}:${http.address.port}"
    val socketUrl get() = "ws://${loopback.hostAddress}:${socket.port}"

    init {
        for (account in data["accounts"].asJsonArray.map { it.asJsonObject }) {
            val user = newUser(null, "", "")
            user.email = account["email"]?.asString
            user.phoneNumber = account["phoneNumber"]?.asString
            user.password = account["password"].asString
            account["feedback"]?.asJsonArray?.forEach { addFeedback(user, it.asJsonObject.deepCopy()) }
        }
        http.executor = Executors.newCachedThreadPool()
        http.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
    }

    fun start(): NetpasServer {
        http.start()
        socket.isReuseAddr = true
        socket.start()
        socketStarted.await()
        return this
    }

    fun stop() {
        http.stop(0)
        socket.stop()
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        if (path.startsWith("/upload/")) {
            val file = File(uploads, path.removePrefix("/upload/"))
            if (!file.isFile) return exchange.sendResponseHeaders(404, -1)
            return reply(exchange, "application/octet-stream", file.readBytes())
        }
        if (path.startsWith("/pay/")) {
            val order = synchronized(this) { orders.find { it["orderId"].asString == path.removePrefix("/pay/") } }
                ?: return exchange.sendResponseHeaders(404, -1)
            val page = "<html><body><h1>订单 ${order["orderId"].asString}</h1><p>${order["content"].asString}</p>" +
                "<p>应付 ${order["paymentAmount"].asDouble}</p><p>待支付</p></body></html>"
            return reply(exchange, "text/html; charset=utf-8", page.toByteArray())
        }
        val envelope = JsonObject()
        try {
            val result = synchronized(this) { route(exchange, path) }
            envelope.addProperty("code", 200)
            envelope.addProperty("msg", "操作成功")
            envelope.add("data", gson.toJsonTree(result))
        } catch (e: Refused) {
            envelope.addProperty("code", e.code)
            envelope.addProperty("msg", e.message)
        }
        reply(exchange, "application/json; charset=utf-8", gson.toJson(envelope).toByteArray())
    }

    private fun reply(exchange: HttpExchange, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun route(exchange: HttpExchange, path: String): Any? {
        val query = parseQuery(exchange.requestURI.rawQuery)
        val contentType = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        val body: Map<String, String> = if (contentType.startsWith("application/json")) {
            JsonParser.parseReader(exchange.requestBody.reader()).asJsonObject.entrySet()
                .associate { (key, value) -> key to if (value.isJsonNull) "" else value.asString }
        } else emptyMap()
        val params = query + body
        when (path) {
            "/baseurl.json" -> return baseUrl
            "/api/public/config" -> return config
            "/api/public/login" -> return login(params)
            "/api/public/sms_code" -> return smsCode(params)
            "/api/public/register" -> return register(params)
            "/api/public/forgot_password" -> return forgotPassword(params)
        }
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val user = tokens[token] ?: throw Refused(401, "登录已失效，请重新登录")
        return when (path) {
            "/api/user/info" -> userInfo(user)
            "/api/common/receive" -> receive(user)
            "/api/common/adv" -> page(data["adv"].asJsonArray.map { it.asJsonObject }, params)
            "/api/shadowscoks/list" -> page(nodes, params, "vipType")
            "/api/shadowscoks/get" -> getNode(user, params["nodeId"]?.toIntOrNull())
            "/api/node/update_status" -> updateStatus(user, params["state"]?.toDoubleOrNull()?.toInt() ?: 0)
            "/api/user/use_data" -> {
                user.usedData += params["dataSize"]?.toLongOrNull() ?: 0L
                ""
            }
            "/api/payment/vip" -> page(plans, params, "vipType")
            "/api/payment/channel" -> page(channels, params)
            "/api/hot_app/list" -> page(data["hotApps"].asJsonArray.map { it.asJsonObject }, params)
            "/api/help/list" -> page(data["help"].asJsonArray.map { it.asJsonObject }, params)
            "/api/order/list" -> page(orders.filter { it["uid"].asInt == user.uid }, params)
            "/api/order/create" -> createOrder(user, params)
            "/api/common/upload" -> upload(exchange, contentType)
            "/api/feedback/add" -> {
                val entry = JsonObject()
                entry.addProperty("textContent", params["textContent"] ?: "")
                entry.addProperty("imgContent", params["imgContent"]?.ifEmpty { null })
                entry.addProperty("createTime", now().format(TIME))
                addFeedback(user, entry)
                ""
            }
            "/api/feedback/list" -> {
                val own = feedback.filter { it["uid"].asInt == user.uid }
                page(when (params["status"]) {
                    "1" -> own.filter { it["replyContent"].isJsonNull }
                    "2" -> own.filter { !it["replyContent"].isJsonNull }
                    else -> own
                }, params)
            }
            else -> throw Refused(404, "接口不存在：$path")
        }
    }

    private fun login(params: Map<String, String>): String {
        val email = params["email"].orEmpty()
        val user = if (email.isNotEmpty() || params["password"].orEmpty().isNotEmpty()) {
            users.find { it.email == email && it.password == params["password"] } ?: throw Refused(500, "邮箱或密码错误")
        } else {
            val deviceId = params["deviceId"].orEmpty().ifEmpty { throw Refused(500, "缺少设备号") }
            users.find { it.deviceId == deviceId }
                ?: newUser(deviceId, params["superiorId"].orEmpty(), params["partnerId"].orEmpty())
        }
        val token = java.util.UUID.randomUUID().toString()
        tokens[token] = user
        return token
    }

    private fun smsCode(params: Map<String, String>): String {
        val target = params["email"].orEmpty().ifEmpty { params["phoneNumber"].orEmpty() }
        if (target.isEmpty()) throw Refused(500, "请输入手机号码或邮箱")
        val code = Random.nextInt(0, 1000000).toString().padStart(6, '0')
        codes[target] = code
        println("[netpas-server] code for $target: $code")
        return ""
    }

    private fun checkCode(target: String, code: String?) {
        if (target.isEmpty() || codes[target] != code) throw Refused(500, "验证码错误")
        codes.remove(target)
    }

    // An email registered from a device whose guest account has none is bound to that account.
    private fun register(params: Map<String, String>): String {
        val email = params["email"].orEmpty()
        if (params["password"].orEmpty().length !in 6..12) throw Refused(500, "密码格式有误(6-12)位")
        checkCode(email, params["code"])
        if (users.any { it.email == email }) throw Refused(500, "该邮箱已注册")
        val guest = users.find { it.deviceId == params["deviceId"] && it.email == null }
        val user = guest ?: newUser(null, params["superiorId"].orEmpty(), params["partnerId"].orEmpty())
        user.email = email
        user.password = params["password"]
        return ""
    }

    private fun forgotPassword(params: Map<String, String>): String {
        val email = params["email"].orEmpty()
        val target = email.ifEmpty { params["phoneNumber"].orEmpty() }
        if (params["password"].orEmpty().length !in 6..12) throw Refused(500, "密码格式有误(6-12)位")
        checkCode(target, params["code"])
        val user = users.find { if (email.isNotEmpty()) it.email == email else it.phoneNumber == target }
            ?: throw Refused(500, "账号不存在")
        user.password = params["password"]
        return ""
    }

    private fun userInfo(user: User): Map<String, Any?> {
        val invites = users.count { it.superiorId == user.uid.toString() }
        return mapOf(
            "uid" to user.uid, "phoneNumber" to user.phoneNumber, "email" to user.email,
            "invites" to invites, "rewardDuration" to invites * data["inviteRewardMinutes"].asInt,
            "vipType" to user.vipType, "vipEndTime" to user.vipEnd?.format(TIME),
            "isToDayReward" to if (user.lastReceive == now().toLocalDate()) 1 else 0,
            "receiveVipCount" to user.receiveVipCount
        )
    }

    // Once a day: the first gift's minutes the first time, the daily gift's after, as VIP type 1.
    private fun receive(user: User): String {
        val today = now().toLocalDate()
        if (user.lastReceive == today) throw Refused(500, "今日礼包已经领取")
        val minutes = config[if (user.receiveVipCount == 0) "firstDailyGiftVipDuration" else "dailyGiftVipDuration"].asLong
        val from = user.vipEnd?.takeIf { it.isAfter(now()) } ?: now()
        user.vipEnd = from.plusMinutes(minutes)
        user.vipType = maxOf(user.vipType, 1)
        user.receiveVipCount++
        user.lastReceive = today
        return ""
    }

    private fun getNode(user: User, nodeId: Int?): JsonObject {
        val node = nodes.find { it["id"].asInt == nodeId } ?: throw Refused(500, "节点不存在")
        if (node["vipType"].asInt > user.vipType) throw Refused(500, "请先开通该类型VIP")
        if (user.vipEnd?.isAfter(now()) != true) throw Refused(500, "您的VIP已过期")
        if (user.node !== node) {
            user.node?.let { it.addProperty("useCount", it["useCount"].asInt - 1) }
            node.addProperty("useCount", node["useCount"].asInt + 1)
            user.node = node
        }
        return node
    }

    // State 0 releases the node in use.
    private fun updateStatus(user: User, state: Int): JsonObject {
        val node = user.node ?: throw Refused(500, "未使用节点")
        user.nodeState = state
        if (state == 0) {
            node.addProperty("useCount", node["useCount"].asInt - 1)
            user.node = null
        }
        return node
    }

    private fun createOrder(user: User, params: Map<String, String>): String {
        val plan = plans.find { it["id"].asString == params["vipId"] } ?: throw Refused(500, "套餐不存在")
        channels.find { it["id"].asString == params["channelId"] } ?: throw Refused(500, "支付方式不存在")
        val order = JsonObject()
        val title = plan["title"]?.takeIf { !it.isJsonNull && it.asString.isNotEmpty() }?.asString
        order.addProperty("orderId", now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + (orders.size + 1))
        order.addProperty("content", title ?: "${if (plan["vipType"].asInt == 2) "SVIP" else "VIP"} ${plan["vipDuration"].asInt}天")
        order.addProperty("vipType", plan["vipType"].asInt)
        order.addProperty("paymentAmount", plan["price"].asDouble)
        order.addProperty("status", 0)
        order.addProperty("createTime", now().format(TIME))
        order.addProperty("channelId", params["channelId"])
        order.addProperty("uid", user.uid)
        order.addProperty("id", orders.size + 1)
        orders.add(order)
        return "$baseUrl/pay/${order["orderId"].asString}"
    }

    private fun upload(exchange: HttpExchange, contentType: String): String {
        val boundary = contentType.substringAfter("boundary=", "").ifEmpty { throw Refused(500, "缺少文件") }
        MultipartReader(exchange.requestBody.source().buffer(), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val name = part.headers["Content-Disposition"]?.substringAfter("filename=\"", "")?.substringBefore('"')
                if (name.isNullOrEmpty()) continue
                val file = File(uploads, "${System.nanoTime()}-${name.replace(Regex("[^A-Za-z0-9._-]"), "_")}")
                file.writeBytes(part.body.readByteArray())
                return "/upload/${file.name}"
            }
        }
        throw Refused(500, "缺少文件")
    }

    private fun newUser(deviceId: String?, superiorId: String, partnerId: String): User {
        val user = User(users.size + 1, deviceId, superiorId, partnerId)
        users.add(user)
        return user
    }

    private fun addFeedback(user: User, entry: JsonObject) {
        entry.addProperty("id", feedback.size + 1)
        entry.addProperty("uid", user.uid)
        if (!entry.has("replyContent")) entry.add("replyContent", null)
        feedback.add(entry)
    }

    /**
     * One page of the items, after the filters that are sent and the sort by orderByColumn.
     */
    private fun page(items: List<JsonObject>, params: Map<String, String>, vararg filters: String): List<JsonObject> {
        var list = items.filter { item -> filters.all { key -> params[key] == null || item[key]?.asString == params[key] } }
        params["orderByColumn"]?.let { column ->
            list = list.sortedWith { a, b -> compareKeys(a[column], b[column]) }
            if (params["isAsc"] == "desc") list = list.reversed()
        }
        val pageNum = params["pageNum"]?.toIntOrNull() ?: 1
        val pageSize = params["pageSize"]?.toIntOrNull() ?: 20
        return list.drop((pageNum - 1) * pageSize).take(pageSize)
    }

    private fun compareKeys(a: JsonElement?, b: JsonElement?): Int {
        val x = a?.takeIf { !it.isJsonNull }?.asJsonPrimitive
        val y = b?.takeIf { !it.isJsonNull }?.asJsonPrimitive
        if (x == null || y == null) return compareValues(x == null, y == null)
        return if (x.isNumber && y.isNumber) x.asDouble.compareTo(y.asDouble) else x.asString.compareTo(y.asString)
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    companion object {
        val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        fun now(): LocalDateTime = LocalDateTime.now(ZoneId.of("Asia/Shanghai"))
    }
}

fun main(args: Array<String>) {
    val server = NetpasServer(args.getOrNull(0)?.toInt() ?: 8080, args.getOrNull(1)?.toInt() ?: 8081).start()
    println("[netpas-server] API ${server.baseUrl}  socket ${server.socketUrl}")
}
