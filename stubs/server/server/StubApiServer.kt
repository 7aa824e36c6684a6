// Stand-in for the app's API server: answers every ApiHelper endpoint from the state in
// stubs/server/state.json and the request (token, query, body); runs on 127.0.0.1.
package server

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.File
import java.net.InetAddress

/**
 * Holds one parsed state tree and one MockWebServer. Every handler reads and changes the same
 * state object, so orders, credits, updates and actions persist until shutdown. dispatch is
 * synchronized, so handlers on this instance run one at a time.
 */
class StubApiServer private constructor(val state: JsonObject) {
    private val server = MockWebServer()
    /**
     * Built from the bound port, so start() reads it only after server.start has bound one.
     */
    val url: String get() = "http://127.0.0.1:${server.port}/"
    /**
     * The same object as inside state, so recharge's addProperty calls change what orgDetails,
     * smsDetails and liveData return later.
     */
    val org: JsonObject get() = state.getAsJsonObject("org")

    fun shutdown() = server.shutdown()

    /**
     * One request's context. user is the whole users entry for its token, or null on Auth.NONE
     * routes. path holds only the regex capture groups. body is the parsed JSON body, or an empty
     * object when the body is blank.
     */
    private class Call(val req: RecordedRequest, val user: JsonObject?, val path: List<String>, val body: JsonObject) {
        // Returns the first decoded value of the query parameter, or null when it is absent.
        fun q(name: String): String? = req.requestUrl.queryParameter(name)
    }

    /**
     * Says where the token is read from: nowhere, the x-access-token header, or variables.token
     * inside the JSON body.
     */
    private enum class Auth { NONE, HEADER, BODY }

    /**
     * method may list several verbs joined by '|'. pattern is matched against the whole path,
     * which has no leading slash.
     */
    private class Route(val method: String, pattern: String, val auth: Auth, val handle: (Call) -> MockResponse) {
        val path = Regex(pattern)
    }

    /**
     * The first route whose verb and pattern match wins, so the catch-all must stay last. For
     * example, PUT v1/feedback and GET v1/trial-classes/abc both fall through to action.
     */
    private val routes = listOf(
        Route("GET", "v1/users/me", Auth.HEADER, ::userDetails),
        Route("GET", "v1/orgs/details", Auth.HEADER, ::orgDetails),
        Route("GET", "v1/users/tabs", Auth.HEADER, ::bottomTabs),
        Route("GET", "v1/roadblocks", Auth.HEADER, ::roadblocks),
        Route("GET", "v1/feedback", Auth.HEADER, ::feedback),
        Route("GET", "v1/payments/gateways", Auth.HEADER, ::gateways),
        Route("GET", "v1/cards/dynamic", Auth.HEADER, ::dynamicCards),
        Route("GET", "v1/surveys/active", Auth.HEADER, ::surveys),
        Route("POST", "v1/sessions/token", Auth.HEADER, ::sessionToken),
        Route("POST", "v1/coupons/apply", Auth.HEADER, ::applyCoupon),
        Route("POST", "v1/carts/([^/]+)/orders", Auth.HEADER, ::placeOrder),
        Route("GET", "v1/trial-classes/(-?\\d+)", Auth.HEADER, ::trialClass),
        Route("GET", "v1/batches/details", Auth.HEADER, ::batchDetails),
        Route("GET", "v1/batches/codes", Auth.HEADER, ::batchCodes),
        Route("GET", "v1/users/webengage", Auth.HEADER, ::userData),
        Route("GET", "v1/app/force-update", Auth.NONE, ::forceUpdate),
        Route("GET", "v1/users/actions", Auth.HEADER, ::userActions),
        Route("POST", "v1/users/updates", Auth.HEADER, ::sendUpdate),
        Route("POST", "v1/feedback", Auth.HEADER, ::submitFeedback),
        Route("POST", "v1/subscribers/update", Auth.HEADER, ::subscriberUpdate),
        Route("POST", "v1/graph", Auth.BODY, ::graph),
        Route("GET", "v1/sms/details", Auth.HEADER, ::smsDetails),
        Route("GET", "v1/live/details", Auth.HEADER, ::liveData),
        Route("POST", "v1/live/recharge", Auth.HEADER, ::rechargeLive),
        Route("POST", "v1/sms/recharge", Auth.HEADER, ::rechargeSms),
        Route("GET", "v1/homeworks", Auth.HEADER, ::homeworks),
        // Deeplink GET/PUT/POST/DELETE requests: any other path is an action stored under that path.
        Route("GET|PUT|POST|DELETE", "(.+)", Auth.HEADER, ::action)
    )

    @Synchronized
    private fun dispatch(req: RecordedRequest): MockResponse {
        // The encoded path is used, so patterns and action keys see percent-escapes as sent;
        // "/v1/users/me" becomes "v1/users/me".
        val path = req.requestUrl.encodedPath().removePrefix("/")
        // Static files skip body parsing and the token check entirely.
        if (req.method == "GET" && path.startsWith("static/")) return static(path.removePrefix("static/"))
        val text = req.body.readUtf8()
        // A non-blank body must be a JSON object, since asJsonObject throws for any other JSON.
        val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
        // For example, a DELETE to any path only matches the catch-all, because no other route
        // lists DELETE.
        val route = routes.firstOrNull { it.method.split("|").contains(req.method) && it.path.matches(path) }
            ?: return message(404, "No route for ${req.method} /$path")
        val token = when (route.auth) {
            Auth.NONE -> null
            Auth.HEADER -> req.getHeader("x-access-token")
            // On body-auth routes, the token comes from the GraphQL-style variables object, not a
            // header.
            Auth.BODY -> body.getAsJsonObject("variables")?.str("token")
        }
        // Tokens are the keys of state.users; an unknown or missing token gives a null user.
        val user = token?.let { users.getAsJsonObject(it) }
        // Every route except Auth.NONE ones needs a known user, or it gets 401.
        if (route.auth != Auth.NONE && user == null) return message(401, "Invalid or expired token")
        // matchEntire cannot fail here because matches already succeeded. drop(1) removes the full
        // match, so POST v1/carts/C7/orders gives path ["C7"], and the catch-all gives the whole
        // path as path[0].
        return route.handle(Call(req, user, route.path.matchEntire(path)!!.groupValues.drop(1), body))
    }

    private val users get() = state.getAsJsonObject("users")
    /**
     * Every element of the named array must be a JSON object.
     */
    private fun list(key: String) = state.getAsJsonArray(key).map { it.asJsonObject }
    /**
     * Both a missing key and a JSON null give null.
     */
    private fun JsonObject.int(key: String) = get(key)?.takeIf { !it.isJsonNull }?.asInt
    private fun JsonObject.str(key: String) = get(key)?.takeIf { !it.isJsonNull }?.asString
    /**
     * A missing array gives an empty list, so an item without userTypes matches no user type.
     */
    private fun JsonObject.ints(key: String) = getAsJsonArray(key)?.map { it.asInt } ?: emptyList()
    /**
     * Works on a deep copy, so removing keys never changes the stored state.
     */
    private fun JsonObject.without(vararg keys: String) = deepCopy().apply { keys.forEach { remove(it) } }
    private val Call.base get() = user!!.getAsJsonObject("user")
    /**
     * Every user must have a numeric user.type, or the !! throws.
     */
    private val Call.userType get() = base.int("type")!!
    private fun Call.forType(items: List<JsonObject>) = items.filter { userType in it.ints("userTypes") }
    /**
     * Throws NoSuchElementException when no users entry has that id.
     */
    private fun userById(id: Int) = users.entrySet().map { it.value.asJsonObject }.first { it.getAsJsonObject("user").int("id") == id }
    /**
     * Matches the key against a batch's code or its id as text, so "11" and a code like "BATCH01"
     * can both find a batch. A null key finds nothing.
     */
    private fun batch(key: String?) = list("batches").firstOrNull { key != null && (it.str("code") == key || it.int("id").toString() == key) }
    private fun course(id: Int) = list("courses").firstOrNull { it.int("id") == id }
    /**
     * Adds to the array in state, so counts taken later from its size include this item.
     */
    private fun append(key: String, item: JsonObject) = state.getAsJsonArray(key).add(item)

    /**
     * HTML escaping is off, so characters like ' and < are sent literally in the JSON.
     */
    private fun json(code: Int, body: Any) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json").setBody(gson.toJson(body))
    private fun ok(body: Any) = json(200, body)
    private fun data(body: Any?) = ok(mapOf("data" to body))
    /**
     * Sends {"message": text} with the given status. Several handlers use it with 200 for success
     * text.
     */
    private fun message(code: Int, text: String) = json(code, mapOf("message" to text))

    private fun static(name: String): MockResponse {
        // The name is resolved under STATIC_DIR relative to the working directory.
        val file = File(STATIC_DIR, name)
        if (!file.isFile) return message(404, "No file $name")
        // Always labelled image/png, whatever the file holds.
        return MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(file.readBytes()))
    }

    // The login details of the user's type: user, unreadCount and the type's ids; a student's parents
    // and a parent's children are the users they name.
    private fun userDetails(c: Call): MockResponse {
        val user = c.user!!
        // Copied so that replacing the stored id arrays with user objects leaves state unchanged.
        val details = user.deepCopy()
        // Each parent id becomes that parent's "user" object.
        user.getAsJsonArray("parents")?.let { ids -> details.add("parents", JsonArray().apply { ids.forEach { add(userById(it.asInt)["user"]) } }) }
        user.getAsJsonArray("children")?.let { ids ->
            details.add("children", JsonArray().apply {
                // Each child becomes a copy of its "user" object plus the studentId stored next to
                // it.
                ids.forEach { val child = userById(it.asInt); add(child.getAsJsonObject("user").deepCopy().apply { add("studentId", child["studentId"]) }) }
            })
        }
        return ok(details)
    }

    private fun orgDetails(c: Call) =
        ok(mapOf("orgDetailsData" to mapOf("organizationDetails" to org.without("minVersion", "smsCredits", "liveCredits"))))

    private fun bottomTabs(c: Call) = data(mapOf(
        "isReviewer" to if (state.ints("reviewers").contains(c.base.int("id"))) 1 else 0,
        "tabs" to c.forType(list("bottomTabs")).map { it.without("userTypes") }))

    // Roadblocks of this org for the user type and the international flag; image paths become absolute URLs.
    private fun roadblocks(c: Call): MockResponse {
        // Only the literal "true" counts; any other value, or none, gives 0.
        val international = if (c.q("isInternational") == "true") 1 else 0
        // A numeric userType parameter overrides the caller's own type.
        val type = c.q("userType")?.toIntOrNull() ?: c.userType
        // A missing or different orgId gives an empty list, not an error.
        val items = if (c.q("orgId") != org.str("id")) emptyList() else list("roadblocks")
            .filter { type in it.ints("userTypes") && it.int("international") == international }
            .map { it.without("userTypes", "international").apply { addProperty("imageUrl", url + str("imageUrl")) } }
        return data(items)
    }

    // No course: the general question; a course without its own question has none.
    private fun feedback(c: Call) = ok(mapOf("customerFeedbackModel" to state.getAsJsonObject("feedback")[c.q("course") ?: ""]))

    // The org's gateways (by its international flag); a param names one gateway code.
    private fun gateways(c: Call) = data(mapOf("gateways" to list("gateways")
        .filter { it.int("international") == org.int("isInternational") && (c.q("param") == null || it.str("code").equals(c.q("param"), true)) }
        .map { it.without("international") }))

    /**
     * Keeps only cards for the caller's type.
     */
    private fun dynamicCards(c: Call) = data(c.forType(list("dynamicCards")).map { it.without("userTypes") })

    private fun surveys(c: Call) =
        data(c.forType(list("surveys")).firstOrNull { it.int("active") == 1 }?.without("userTypes", "active"))

    private fun sessionToken(c: Call): MockResponse {
        val sessions = state.getAsJsonObject("sessions")
        // The suffix is the number of stored sessions plus one; with no sessions yet, user 101
        // gets "sess-101-1".
        val token = "sess-${c.base.int("id")}-${sessions.size() + 1}"
        // Stored under the caller's access token, so a later call with the same token replaces its
        // entry.
        sessions.addProperty(c.req.getHeader("x-access-token"), token)
        return ok(mapOf("message" to "Session started", "data" to mapOf("token" to token)))
    }

    // The coupon's discount on the courses' total price and its code, or null and the reason it does not apply.
    private fun discount(code: String?, courseIds: List<Int>): Pair<Int?, String> {
        // Codes match case-insensitively; a null code matches none.
        val coupon = list("coupons").firstOrNull { it.str("code").equals(code, true) } ?: return null to "Invalid coupon code"
        if (courseIds.isEmpty()) return null to "No courses selected"
        // Every course must be listed in the coupon, and the first one that is not is named in the
        // reason.
        courseIds.firstOrNull { it !in coupon.ints("courses") }?.let { return null to "Coupon ${coupon.str("code")} is not valid for course $it" }
        // Integer arithmetic truncates: prices 499 and 300 at 10 percent give 799*10/100 = 79. The
        // coupon's stored spelling of the code is returned.
        return courseIds.sumOf { course(it)!!.int("price")!! } * coupon.int("percent")!! / 100 to coupon.str("code")!!
    }

    /**
     * Each element is read as a string and parsed, so "12" and 12 both give 12.
     */
    private fun courseIds(c: Call) = c.body.getAsJsonArray("courseList")?.map { it.asString.toInt() } ?: emptyList()

    private fun applyCoupon(c: Call): MockResponse {
        val (discount, text) = discount(c.body.str("couponCode"), courseIds(c))
        return if (discount == null) message(400, text) else ok(mapOf("message" to "Coupon $text applied", "couponCode" to text, "discount" to discount))
    }

    // An order for the cart's courses at their total price, less the coupon's discount when applied.
    private fun placeOrder(c: Call): MockResponse {
        val ids = courseIds(c)
        // The cart id from the path appears only in messages and the order id; the courses come
        // from the body.
        if (ids.isEmpty()) return message(400, "Cart ${c.path[0]} has no courses")
        // Unknown courses are rejected before summing, so the !! in the sum cannot fail.
        ids.firstOrNull { course(it) == null }?.let { return message(400, "No course $it") }
        var amount = ids.sumOf { course(it)!!.int("price")!! }
        // The coupon counts only when isCouponApplied is 1. A coupon that does not apply fails the
        // whole order with 400.
        if (c.body.int("isCouponApplied") == 1) {
            val (discount, text) = discount(c.body.str("couponCode"), ids)
            amount -= discount ?: return message(400, text)
        }
        // Numbered by all stored orders plus one; cart C7 with two orders already stored gets
        // ORD-C7-3.
        val orderId = "ORD-${c.path[0]}-${state.getAsJsonArray("orders").size() + 1}"
        append("orders", JsonObject().apply {
            addProperty("orderId", orderId); addProperty("userId", c.base.int("id")); addProperty("amount", amount)
            add("courseList", c.body["courseList"]); addProperty("gatewayCode", c.body.str("gatewayCode"))
        })
        // With prices 499 and 300 and a 10 percent coupon, amount is 799 - 79 = 720.
        return data(mapOf("orderId" to orderId, "amount" to amount))
    }

    /**
     * The pattern admits negative ids, and they are compared as ints.
     */
    private fun trialClass(c: Call) = list("trialClasses").firstOrNull { it.int("sessionId") == c.path[0].toInt() }
        ?.let { data(it) } ?: message(404, "No trial class ${c.path[0]}")

    // batchId is a batch code or id; without one, the batch open in the app.
    private fun batchDetails(c: Call) = batchCode(batch(c.q("batchId") ?: c.q("selectedBatchId")), c.q("batchId"))

    /**
     * Unlike batchDetails, this matches the batch by id only, never by code.
     */
    private fun batchCodes(c: Call) = batchCode(list("batches").firstOrNull { it.int("id").toString() == c.q("batchId") }, c.q("batchId"))

    private fun batchCode(batch: JsonObject?, key: String?) =
        if (batch == null) message(404, "No batch $key") else ok(mapOf("code" to batch.str("code")))

    // The user's attributes that the event names, typed by their JSON values.
    private fun userData(c: Call): MockResponse {
        // An event not listed in state.userData gives an empty list.
        val keys = state.getAsJsonObject("userData").getAsJsonArray(c.q("event"))?.map { it.asString } ?: emptyList()
        return data(keys.mapNotNull { key ->
            val value = (c.base[key] ?: c.user!![key])?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive ?: return@mapNotNull null
            val type = when {
                value.isBoolean -> "bool"
                // 4.5 is typed "double" and 12 "int"; the value is always sent as text.
                value.isNumber -> if (value.asString.contains('.')) "double" else "int"
                else -> "string"
            }
            mapOf("key" to key, "value" to value.asString, "datatype" to type)
        })
    }

    private fun forceUpdate(c: Call): MockResponse {
        // Checked before the version, so a wrong org gives 404 even when versionName is missing.
        if (c.q("orgCode") != org.str("orgCode")) return message(404, "No org ${c.q("orgCode")}")
        val version = c.q("versionName") ?: return message(400, "versionName is required")
        val minimum = org.str("minVersion")!!
        // Each dot-separated part keeps only its leading digits, and a part with none counts as 0:
        // "2.10.1-beta" gives [2, 10, 1].
        val parts = { v: String -> v.split(".").map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 } }
        val (have, need) = parts(version) to parts(minimum)
        // Missing parts count as 0, and the first differing part decides. Against [2, 9], [2, 10,
        // 1] differs by [0, 1, 1], so it is not older; "1.4" equals "1.4.0", so neither is older.
        val older = (0 until maxOf(have.size, need.size)).map { have.getOrElse(it) { 0 } - need.getOrElse(it) { 0 } }.firstOrNull { it != 0 }?.let { it < 0 } ?: false
        return ok(mapOf("message" to "Minimum version $minimum",
            "forceUpdate" to mapOf("isForceUpdate" to if (older) 1 else 0, "minimumVersion" to minimum)))
    }

    private fun userActions(c: Call) =
        message(200, "${c.user!!.int("unreadCount")} unread, ${state.getAsJsonObject("actions").size()} actions")

    private fun sendUpdate(c: Call): MockResponse {
        // The value comes from the query string, not the body; blank counts as missing.
        val value = c.q("value")?.takeIf { it.isNotBlank() } ?: return message(400, "value is required")
        append("updates", JsonObject().apply { addProperty("userId", c.base.int("id")); addProperty("value", value) })
        // The number shown counts updates from every user.
        return message(200, "Update '$value' received (${state.getAsJsonArray("updates").size()})")
    }

    private fun submitFeedback(c: Call): MockResponse {
        val feedback = c.q("feedback")?.takeIf { it.isNotBlank() } ?: return message(400, "feedback is required")
        val batchId = c.q("batchId")
        // An optional batchId must name an existing batch, by code or id.
        if (batchId != null && batch(batchId) == null) return message(404, "No batch $batchId")
        append("feedbacks", JsonObject().apply {
            addProperty("userId", c.base.int("id")); addProperty("feedback", feedback); addProperty("batchId", batchId?.toInt())
        })
        return message(200, "Thanks for your feedback, ${c.base.str("name")}")
    }

    private fun subscriberUpdate(c: Call): MockResponse {
        // contentId is required; activityType may be missing and then shows as null.
        val content = c.body.int("contentId") ?: return message(400, "contentId is required")
        // Stores a copy of the body with the caller's id added, so the request body is not shared
        // with state.
        append("subscriberUpdates", c.body.deepCopy().apply { addProperty("userId", c.base.int("id")) })
        return message(200, "Recorded ${c.body.str("activityType")} of content $content")
    }

    // A deeplink for the query: a batch it (or a variable) names, else the screen it names.
    private fun graph(c: Call): MockResponse {
        val query = c.body.str("query") ?: return message(400, "query is required")
        // The words are every \w+ run in the query plus each primitive variable value, the token
        // included.
        val words = Regex("\\w+").findAll(query).map { it.value }.toList() +
            (c.body.getAsJsonObject("variables")?.entrySet()?.mapNotNull { it.value.takeIf { v -> v.isJsonPrimitive }?.asString } ?: emptyList())
        // Batch codes must equal a word exactly, including case; a batch beats recharge, which
        // beats home.
        val batch = list("batches").firstOrNull { it.str("code") in words }
        val deeplink = when {
            // For example, a query naming BATCH01 gives screen BATCH_DETAILS, that code, and the
            // batch's id as text.
            batch != null -> mapOf("screen" to "BATCH_DETAILS", "paramOne" to batch.str("code"), "paramTwo" to batch.int("id").toString())
            words.any { it.equals("recharge", true) } -> mapOf("screen" to "RECHARGE")
            words.any { it.equals("home", true) } -> mapOf("screen" to "HOME")
            else -> return message(400, "Query names nothing known")
        }
        return data(mapOf("deeplink" to deeplink))
    }

    private fun smsDetails(c: Call) = data(mapOf("smsCredits" to org.int("smsCredits")))

    private fun liveData(c: Call) = data(mapOf("liveCredits" to org.int("liveCredits")))

    private fun recharge(c: Call, unitsKey: String, creditsKey: String, what: String): MockResponse {
        // A missing field reads as 0, so it is rejected by the check below.
        val units = c.body.get(unitsKey)?.asLong ?: 0L
        if (units <= 0) return message(400, "$unitsKey must be positive")
        // Adds to the org's credits in state; with smsCredits 100, a rechargedSMS of 50 reports a
        // balance of 150.
        org.addProperty(creditsKey, org.get(creditsKey).asLong + units)
        return message(200, "Added $units $what; balance ${org.get(creditsKey).asLong}")
    }

    private fun rechargeLive(c: Call) = recharge(c, "credits", "liveCredits", "live credits")

    private fun rechargeSms(c: Call) = recharge(c, "rechargedSMS", "smsCredits", "SMS credits")

    // A page of the batch's homework whose title holds the search text.
    private fun homeworks(c: Call): MockResponse {
        // Tries batchCode then batchId, and each may hold a code or an id, since batch() accepts
        // both.
        val batch = batch(c.q("batchCode")) ?: batch(c.q("batchId")) ?: return message(404, "No batch ${c.q("batchCode") ?: c.q("batchId")}")
        val search = c.q("search") ?: ""
        // Missing paging values default to offset 0 and limit 20; non-numeric ones make toInt
        // throw.
        val offset = c.q("offset")?.toInt() ?: 0
        val limit = c.q("limit")?.toInt() ?: 20
        // Case-insensitive title match, and an empty search matches all. With 45 matches, offset
        // 20 and limit 20 return matches 21 to 40.
        val matching = batch.getAsJsonArray("homework").filter { it.asJsonObject.str("title")!!.contains(search, true) }
        // The student total covers the whole batch, regardless of search or paging.
        return data(mapOf("homework" to matching.drop(offset).take(limit), "totalStudentsInBatch" to batch.getAsJsonArray("students").size()))
    }

    // GET reads the action at the path, PUT sets it, POST counts a request to it, DELETE removes it.
    private fun action(c: Call): MockResponse {
        val actions = state.getAsJsonObject("actions")
        // The key is the whole encoded path, such as "v1/foo".
        val path = c.path[0]
        val action = actions.getAsJsonObject(path)
        val name = c.base.str("name")
        return when (c.req.method) {
            "GET" -> action?.let { message(200, it.str("text")!!) }
            "PUT" -> {
                // Replaces the stored text and keeps the earlier count, or 0 when the action is
                // new.
                actions.add(path, JsonObject().apply { addProperty("text", "Set by $name"); addProperty("count", action?.int("count") ?: 0) })
                message(200, "Updated $path")
            }
            "POST" -> {
                val count = (action?.int("count") ?: 0) + 1
                // Changes an existing action in place; two POSTs to a new path report 1 and then 2
                // requests.
                actions.add(path, (action ?: JsonObject().apply { addProperty("text", "Created by $name") }).apply { addProperty("count", count) })
                message(200, "$path: $count request(s)")
            }
            else -> actions.remove(path)?.let { message(200, "Deleted $path") }
        } ?: message(404, "No action at $path")
    }

    companion object {
        /**
         * Relative to the working directory of the running process.
         */
        private const val DIR = "stubs/server"
        private const val STATIC_DIR = "$DIR/static"
        private val gson = GsonBuilder().disableHtmlEscaping().create()

        fun start(port: Int = 0): StubApiServer {
            // Read from the file on every start, so each server begins from the file's contents;
            // changes are only kept in memory.
            val state = JsonParser.parseString(File("$DIR/state.json").readText()).asJsonObject
            val stub = StubApiServer(state)
            stub.server.setDispatcher(object : Dispatcher() {
                // Delegates to the instance's synchronized dispatch, so MockWebServer's threads
                // handle requests one at a time.
                override fun dispatch(request: RecordedRequest) = stub.dispatch(request)
            })
            // Binds to loopback only; the default port 0 lets the system pick a free port.
            stub.server.start(InetAddress.getByName("127.0.0.1"), port)
            // Set only after start, because url needs the bound port.
            System.setProperty("api.base.url", stub.url)
            return stub
        }
    }
}
