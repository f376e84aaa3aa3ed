// Stands for the SDK maker's server: an in-memory stand-in on 127.0.0.1 that answers the SDK's protocol.
package sdkserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.io.PrintStream
import java.net.InetSocketAddress
import java.util.UUID
import kotlin.random.Random

class SdkServer(
    private val out: PrintStream = System.out,
    var regMailVerify: Boolean = true,
    var closeBdMailVerify: Boolean = false,
) {
    private class Fail(val code: Int, msg: String) : Exception(msg)
    private class User(val uid: String, val userName: String, val openType: String, var password: String = "") { var token = "" }
    private class Order(val uid: String, val goodsId: String) { var paid = false }

    private val users = HashMap<String, User>()   // email -> user
    private val guests = HashMap<String, User>()  // deviceId -> user
    private val thirds = HashMap<String, User>()  // openType:openId -> user
    private val codes = HashMap<Pair<String, Int>, String>()
    private val orders = HashMap<String, Order>()
    private val received = ArrayList<JSONObject>()
    private var uids = 0
    private var server: HttpServer? = null

    val reviews: List<JSONObject> get() = synchronized(this) { received.toList() }

    fun start(): String {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        return "http://127.0.0.1:${s.address.port}"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            if (ex.requestMethod != "POST") fail(405, "POST only")
            val p = parse(ex.requestBody.readBytes().toString(Charsets.UTF_8), "malformed body")
            JSONObject().put("code", 0).put("msg", "success").put("data", synchronized(this) { route(ex.requestURI.path, p) })
        } catch (f: Fail) {
            JSONObject().put("code", f.code).put("msg", f.message)
        } catch (e: Exception) {
            JSONObject().put("code", 500).put("msg", e.toString())
        }
        val bytes = reply.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(path: String, p: JSONObject): JSONObject = when (path) {
        "/v1/init" -> JSONObject().put("showEmailLogin", true).put("showFBLogin", true).put("showGoogleLogin", true)
            .put("productConfig", JSONObject().put("regMailVerify", regMailVerify).put("closeBdMailVerify", closeBdMailVerify))
        "/v1/user/sendCode" -> {
            val email = email(p)
            val type = p.optInt("type")
            when (type) {
                1 -> if (email in users) fail(1003, "email already registered")
                4 -> if (email !in users) fail(1004, "email not registered")
                else -> fail(1005, "unknown code type")
            }
            val code = "%06d".format(Random.nextInt(1_000_000))
            codes[email to type] = code
            // Verification codes are not mailed in this stub; they are only printed to out as
            // "mail to=<email> type=<type> code=<six digits>". A test must read the code from that
            // output and send it back as code to register or resetPassword.
            out.println("mail to=$email type=$type code=$code")
            JSONObject()
        }
        "/v1/user/register" -> {
            val email = email(p)
            if (email in users) fail(1003, "email already registered")
            val password = password(p)
            if (regMailVerify && !closeBdMailVerify) takeCode(email, 1, p)
            login(User(newUid(), email, "email", password).also { users[email] = it })
        }
        "/v1/user/login" -> login(users[p.optString("email")]?.takeIf { it.password == p.optString("password") }
            ?: fail(1001, "wrong email or password"))
        "/v1/user/guest" -> login(guests.getOrPut(req(p, "deviceId")) { User(newUid(), "guest_${guests.size + 1}", "guest") })
        "/v1/user/thirdLogin" -> {
            val type = req(p, "openType")
            val id = req(p, "openId")
            req(p, "accessToken")
            login(thirds.getOrPut("$type:$id") { User(newUid(), p.optString("userName"), type) })
        }
        "/v1/user/resetPassword" -> {
            val user = users[email(p)] ?: fail(1004, "email not registered")
            val password = password(p)
            takeCode(user.userName, 4, p)
            user.password = password
            JSONObject()
        }
        "/v1/order/create" -> {
            val user = (users.values + guests.values + thirds.values).find { it.uid == p.optString("uid") }
                ?.takeIf { it.token.isNotEmpty() && it.token == p.optString("token") } ?: fail(1009, "not logged in")
            val orderNo = "ORD${orders.size + 1}"
            orders[orderNo] = Order(user.uid, req(p, "goodsId"))
            JSONObject().put("orderNo", orderNo)
        }
        "/v1/order/verify" -> {
            val order = orders[p.optString("orderNo")] ?: fail(2001, "order not found")
            if (order.uid != p.optString("uid")) fail(2002, "order belongs to another user")
            if (order.paid) fail(2003, "order already paid")
            if (order.goodsId != p.optString("productId")) fail(2004, "product does not match the order")
            // This stub only requires purchaseToken to be non-blank and never checks it with the
            // store. A purchase passes if the order exists, belongs to uid, is unpaid and matches
            // productId. purchaseType 0 in purchaseData gives isSandbox 1.
            req(p, "purchaseToken")
            val test = parse(p.optString("purchaseData"), "malformed purchaseData").optInt("purchaseType", -1) == 0
            order.paid = true
            JSONObject().put("message", "verified").put("isSandbox", if (test) 1 else 0)
        }
        "/v1/review/submit" -> {
            val title = req(p, "title")
            val rating = p.optDouble("rating", Double.NaN)
            if (rating !in 0.0..5.0) fail(3001, "rating must be 0..5")
            received += JSONObject().put("uid", p.optString("uid")).put("rating", rating).put("title", title).put("detail", p.optString("detail"))
            JSONObject()
        }
        else -> fail(404, "unknown path $path")
    }

    private fun fail(code: Int, msg: String): Nothing = throw Fail(code, msg)
    private fun parse(s: String, msg: String) = try { JSONObject(s) } catch (e: Exception) { fail(400, msg) }
    private fun req(p: JSONObject, key: String) = p.optString(key).takeIf { it.isNotBlank() } ?: fail(1008, "$key required")
    private fun newUid() = "u${++uids}"
    private fun email(p: JSONObject) = p.optString("email").takeIf { Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(it) }
        ?: fail(1002, "invalid email")
    private fun password(p: JSONObject) = p.optString("password").takeIf { it.length in 6..20 }
        ?: fail(1007, "password must be 6-20 characters")

    private fun takeCode(email: String, type: Int, p: JSONObject) {
        if (codes[email to type] != p.optString("code")) fail(1006, "wrong verification code")
        codes.remove(email to type)
    }

    private fun login(u: User): JSONObject {
        u.token = UUID.randomUUID().toString()
        return JSONObject().put("uid", u.uid).put("userName", u.userName).put("token", u.token).put("openType", u.openType)
    }
}
