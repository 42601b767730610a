// Stands in for the ride service's own backend (the REST API under /transporter/jo/ that the app reaches
// through ServerManager and the Retrofit ApiService) and for the Google web APIs the app calls over HTTP
// (Directions JSON, the Static Maps image, FCM send). A plain HTTP server on loopback that keeps its state in
// memory and computes each answer from the request and that state. Its seed (service-area patterns, tariff,
// promo codes, drivers with their cars) is seed.json beside it. The driver's side (the driver app is another
// program) is played through the accessors at the end: assignDriver, setBookingStatus, sentTo, users, booking.
package backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import javax.imageio.ImageIO
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.sqrt

class Backend(private val seed: JsonObject = loadSeed()) {

    private class Fail(message: String) : Exception(message)

    private class Req(val path: String, val params: Map<String, String>, val auth: String?, val body: ByteArray, val contentType: String)

    private val gson = Gson()
    private var server: HttpServer? = null
    private val users = LinkedHashMap<String, JsonObject>()
    private val tokens = HashMap<String, String>()           // auth token -> user id
    private val locations = ArrayList<JsonObject>()
    private val bookings = LinkedHashMap<String, JsonObject>()
    private val images = HashMap<String, ByteArray>()        // "uploads/..." -> image bytes
    private val messages = HashMap<String, MutableList<JsonObject>>()   // FCM "to" -> data payloads
    private val otps = HashMap<String, String>()             // phone -> code from user/forgot-password
    private var lastId = 0
    private var uploads = 0

    private val patterns get() = seed.getAsJsonArray("patterns").map { it.asJsonObject }
    private val tariff get() = seed.getAsJsonObject("tariff")
    private val drivers get() = seed.getAsJsonArray("drivers").map { it.asJsonObject }

    init {
        for (d in drivers) {
            images[d.s("photo")] = png(96, 96, Color(0x5B7FA6))
            val car = d.getAsJsonObject("car")
            images[car.s("type_image")] = png(96, 64, Color(0xC9A227))
        }
    }

    /** Starts on 127.0.0.1 (port 0 = any free one) and returns the base, e.g. http://127.0.0.1:8089. */
    fun start(port: Int = 0): String {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        return "http://127.0.0.1:" + s.address.port
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(ex: HttpExchange) = synchronized(this) {
        try {
            val path = ex.requestURI.rawPath
            val body = ex.requestBody.readBytes()
            val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
            val params = LinkedHashMap(query(ex.requestURI.rawQuery))
            val text = String(body, Charsets.UTF_8).trim()
            if (text.startsWith("{")) {
                for ((k, v) in JsonParser().parse(text).asJsonObject.entrySet())
                    if (!v.isJsonNull) params[k] = if (v.isJsonPrimitive) v.asString else v.toString()
            } else if (type.startsWith("application/x-www-form-urlencoded")) params.putAll(query(text))
            val req = Req(path, params, ex.requestHeaders.getFirst("Auth"), body, type)
            when {
                path.contains("/uploads/") -> {
                    val img = images[path.substring(path.indexOf("uploads/"))]
                    if (img == null) send(ex, 404, "text/plain", "no such image".toByteArray())
                    else send(ex, 200, if (path.endsWith(".png")) "image/png" else "image/jpeg", img)
                }
                path == "/maps/api/directions/json" -> json(ex, directions(params))
                // Every request gets one flat, single-colour PNG of the requested size in this
                // stub, whatever its center, zoom, markers, path or key. The Static Maps API draws
                // the actual map.
                path == "/maps/api/staticmap" -> {
                    val size = (params["size"] ?: "600x300").split("x").map { it.toIntOrNull() ?: 300 }
                    send(ex, 200, "image/png", png(size[0].coerceIn(1, 2048), size.getOrElse(1) { 300 }.coerceIn(1, 2048), Color(0xE5E3DF)))
                }
                path == "/fcm/send" -> json(ex, fcm(params))
                path.startsWith("/transporter/jo/") -> {
                    val endpoint = path.removePrefix("/transporter/jo/").trimEnd('?')
                    val answer = retrofit(endpoint, params) ?: try { rest(endpoint, req) } catch (f: Fail) { error(f.message!!) }
                    if (answer == null) send(ex, 404, "text/plain", "no such endpoint".toByteArray()) else json(ex, answer)
                }
                else -> send(ex, 404, "text/plain", "not found".toByteArray())
            }
        } catch (e: Exception) {
            send(ex, 500, "text/plain", e.toString().toByteArray())
        }
    }

    // REST endpoints (UrlAPIs paths) --------------------------------------------------------------------------

    private fun rest(endpoint: String, r: Req): JsonObject? {
        val p = r.params
        when (endpoint) {
            "user_registration" -> {
                val phone = p.need("phone")
                if (byPhone(phone) != null) throw Fail("This phone number is already registered")
                val u = newUser(phone, p["fullname"] ?: "", p["email"] ?: "", p["fire_id"] ?: "")
                for (k in listOf("gender", "country_code", "device_type", "status", "fcm_token")) p[k]?.let { u.addProperty(k, it) }
                val data = obj("auth_token" to newToken(u.s("id")), "user_id" to u.s("id"))
                for (k in listOf("avatar", "country_code", "device_type", "email", "fire_id", "status", "user_code")) data.add(k, u.get(k))
                return success(data)
            }
            "do_login" -> {
                val u = byPhone(p.need("phone")) ?: throw Fail("No account is registered with this phone number")
                return success(obj("auth_token" to newToken(u.s("id")), "user_id" to u.s("id").toInt(), "is_phone_verified" to true))
            }
            "get_pattern" -> return success(JsonArray().apply { patterns.forEach { add(obj("id" to it.s("id"), "location" to it.s("location"))) } })
        }
        val u = tokens[r.auth]?.let { users[it] } ?: throw Fail("Your session has expired, please log in again")
        val uid = u.s("id")
        when (endpoint) {
            "refresh_token" -> return success(obj("auth_token" to newToken(uid)))
            "save_fcmtoken" -> {
                u.addProperty("fcm_token", p["fcm_token"] ?: p.need("token"))
                return success(obj("user_id" to uid, "fcm_token" to u.s("fcm_token")))
            }
            "user_status" -> return success(obj("user_id" to uid, "status" to u.s("status")))
            "user_details" -> {
                val d = u.deepCopy()
                d.addProperty("orders_num", bookings.values.count { it.s("cust_id") == uid }.toString())
                return success(JsonArray().apply { add(d) })
            }
            "edit_user" -> {
                p["phone"]?.let { phone -> if (byPhone(phone).let { it != null && it !== u }) throw Fail("This phone number is already registered") }
                for (k in listOf("fullname", "birthday", "email", "gender", "phone")) p[k]?.let { u.addProperty(k, it) }
                return success(u.deepCopy(), "Profile updated")
            }
            "upload_avatar" -> {
                val photo = part(r, "profile_photo") ?: throw Fail("profile_photo is missing")
                val path = "uploads/avatars/" + uid + "_" + (++uploads) + ".jpg"
                images[path] = photo
                u.addProperty("avatar", path)
                return success(obj("avatar" to path))
            }
            "get_locations" -> return success(JsonArray().apply { locations.filter { it.s("cust_id") == uid }.forEach { add(it) } })
            "add_location" -> {
                val name = p.need("name")
                p.need("lat").toDoubleOrNull() ?: throw Fail("lat must be a number")
                p.need("lang").toDoubleOrNull() ?: throw Fail("lang must be a number")
                val loc = obj("id" to (++lastId).toString(), "cust_id" to uid, "name" to name)
                for (k in listOf("address", "lat", "lang", "city", "country", "area_name", "building_num", "apr_num", "floor")) loc.addProperty(k, p[k] ?: "")
                locations.add(loc)
                return success(loc, "Location saved")
            }
            "have_promo" -> return success(promo(p.need("promocode")).deepCopy())
            "calculate_Suggest_price" -> return success(price(p, uid))
            "request_booking" -> {
                val pr = price(p, uid)
                for (k in listOf("source_lat", "source_lng", "destination_lat", "destination_lng"))
                    p.need(k).toDoubleOrNull() ?: throw Fail("$k must be a number")
                val id = (++lastId).toString()
                val b = obj("id" to id, "booking_id" to id, "req_id" to id, "cust_id" to uid, "customerName" to u.s("fullname"),
                    "book_date" to now(), "source_address" to (p["source_address"] ?: ""), "destination" to (p["destination_address"] ?: ""),
                    "payment_method_id" to (p["payment_method_id"] ?: "2"), "payment_status" to "0",
                    "start_time" to (p["start_time"] ?: ""), "end_time" to (p["end_time"] ?: ""), "trip_path" to (p["trip_path"] ?: ""),
                    "driver_id" to "-1", "driver_name" to "", "driver_image" to "", "car_type" to "", "rate" to "", "feedback" to "")
                b.addProperty("is_cash_collection", if (b.s("payment_method_id") == "2") "1" else "0")
                for (k in listOf("source_lat", "source_lng", "destination_lat", "destination_lng")) b.addProperty(k, p[k])
                for (k in listOf("calculated_km", "calculated_time", "pattern_id", "promo_id", "promocode", "discount", "fare_price", "time_price",
                        "tax_price", "trip_price_base", "trip_price_end_without_tax", "trip_price_end_with_tax")) b.add(k, pr.get(k))
                b.addProperty("calculated_price", pr.s("trip_price_final"))
                b.addProperty("payout", pr.s("trip_price_final"))
                setStatus(b, "PENDING")
                bookings[id] = b
                val data = b.deepCopy()
                for (k in listOf("status", "req_id", "is_cash_collection", "payment_status")) data.addProperty(k, b.s(k).toInt())
                data.addProperty("discount", b.s("discount").toDouble().roundToInt())
                return success(data, "Booking requested")
            }
            "canceled_booking" -> {
                val b = own(p, uid)
                if (b.s("status") in listOf("4", "5", "7")) throw Fail("This booking can no longer be canceled")
                setStatus(b, "CANCELED")
                return success(b.deepCopy(), "Booking canceled")
            }
            "get_booking_info" -> {
                val b = own(p, uid)
                val data = obj("booking_id" to b.s("booking_id"), "driver_id" to b.s("driver_id"), "userType" to (p["userType"] ?: "customer"))
                data.add("booking_info", b.deepCopy())
                val mine = bookings.values.filter { it.s("cust_id") == uid }
                val rate = obj("avg" to u.s("rating"), "booking_count" to mine.size.toString())
                data.add("customer", obj("avatar" to u.s("avatar"), "fcm_token" to u.s("fcm_token"), "fire_id" to u.s("fire_id"),
                    "fullname" to u.s("fullname"), "phone" to u.s("phone")).apply { add("rate", rate) })
                driver(b.s("driver_id"))?.let { data.add("driver", driverJson(it)) }
                return success(data)
            }
            "user_order_history" -> {
                val start = max(0, p["start"]?.toDoubleOrNull()?.toInt() ?: 0)
                val limit = p["limit"]?.toDoubleOrNull()?.toInt() ?: (start + 9)
                val mine = bookings.values.filter { it.s("cust_id") == uid }.reversed()
                val rows = JsonArray()
                for (i in start..min(limit, mine.size - 1)) rows.add(mine[i])
                val answer = success(rows, if (rows.size() == 0) "No more orders" else "ok")
                answer.addProperty("start", start)
                answer.addProperty("limit", limit)
                return answer
            }
            "customer_rate_driver" -> {
                val b = own(p, uid)
                if (driver(b.s("driver_id")) == null) throw Fail("This booking has no driver to rate")
                val rate = p.need("d_rate").toDoubleOrNull()?.takeIf { it in 0.0..5.0 } ?: throw Fail("d_rate must be between 0 and 5")
                b.addProperty("rate", rate.toString())
                b.addProperty("feedback", p["driver_set_feedback"] ?: "")
                return success(obj("booking_id" to b.s("booking_id"), "driver_id" to b.s("driver_id"), "rate" to b.s("rate"), "feedback" to b.s("feedback")), "Thank you for rating")
            }
            "amount_due_cash" -> {
                val b = own(p, uid)
                return success(obj("booking_id" to b.s("booking_id"), "payout" to b.s("payout").toDouble()))
            }
        }
        return null
    }

    private fun own(p: Map<String, String>, uid: String): JsonObject =
        bookings[p.need("booking_id")]?.takeIf { it.s("cust_id") == uid } ?: throw Fail("No such booking")

    private fun promo(code: String): JsonObject {
        val pr = seed.getAsJsonArray("promos").map { it.asJsonObject }.find { it.s("code").equals(code.trim(), true) }
            ?: throw Fail("This promo code is not valid")
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        if (today < pr.s("start_date") || today > pr.s("expiration_date")) throw Fail("This promo code has expired")
        return pr
    }

    /** The price from the tariff, the pattern's factor, km and minutes, then the promo (by code, else by id) and tax. */
    private fun price(p: Map<String, String>, uid: String): JsonObject {
        val pattern = patterns.find { it.s("id") == p["pattern_id"] } ?: throw Fail("This place is outside the service area")
        val km = p["calculated_km"]?.toDoubleOrNull() ?: throw Fail("calculated_km must be a number")
        val minutes = p["calculated_time"]?.toDoubleOrNull() ?: throw Fail("calculated_time must be a number")
        val t = tariff
        val f = pattern.get("factor").asDouble
        val fare = (t.d("base_fare") + km * t.d("per_km")) * f
        val time = minutes * t.d("per_minute") * f
        val base = max(fare + time, t.d("min_price"))
        val code = p["promocode"]?.takeIf { it.isNotBlank() }
            ?: seed.getAsJsonArray("promos").map { it.asJsonObject }.find { it.s("id") == p["promo_id"] }?.s("code")
        val promo = JsonObject()
        var discount = 0.0
        var promoId = "0"
        promo.addProperty("status", "error")
        if (code == null) promo.addProperty("message", "No promo code")
        else try {
            val pr = promo(code)
            val off = pr.d("off")
            discount = if (pr.s("promo_type") == "1") base * off / 100 else min(off, base)
            promoId = pr.s("id")
            promo.addProperty("status", "success")
            promo.addProperty("message", "Promo code applied")
            promo.add("data", pr.deepCopy())
        } catch (e: Fail) {
            promo.addProperty("message", e.message!!)
        }
        val noTax = base - discount
        val tax = noTax * t.d("tax_percent") / 100
        val answer = obj("cust_id" to uid, "pattern_id" to pattern.s("id"), "calculated_km" to p["calculated_km"], "calculated_time" to p["calculated_time"],
            "promo_id" to promoId, "promocode" to (promo.getAsJsonObject("data")?.s("code") ?: ""), "promo_Type" to (promo.getAsJsonObject("data")?.s("promo_type") ?: ""),
            "lang" to (p["lang"] ?: ""), "tax" to t.s("tax_percent"), "fare_price" to money(fare), "time_price" to money(time),
            "diff_to_min_price" to money(base - fare - time), "trip_price_base" to money(base), "discount" to money(discount),
            "trip_price_end_with_discount" to money(noTax), "trip_price_end_without_tax" to money(noTax), "tax_price" to money(tax),
            "trip_price_end_with_tax" to money(noTax + tax), "trip_price_end_afterfix" to money(noTax + tax), "trip_price_final" to money(noTax + tax))
        answer.add("promo", promo)
        return answer
    }

    private fun driver(id: String) = drivers.find { it.s("id") == id }

    private fun driverJson(d: JsonObject): JsonObject {
        val id = d.s("id")
        val rated = bookings.values.filter { it.s("driver_id") == id && it.s("rate") != "" }.map { it.d("rate") }
        val n = d.d("ratings_count")
        val rating = (d.d("rating") * n + rated.sum()) / (n + rated.size)
        val rides = d.get("rides").asInt + bookings.values.count { it.s("driver_id") == id && it.s("status") == "7" }
        val car = d.getAsJsonObject("car")
        return obj("driver_id" to id, "driver_name" to d.s("name"), "driverphone" to d.s("phone"), "driver_profile_photo" to d.s("photo"),
            "driver_rating" to String.format(Locale.US, "%.1f", rating), "driver_num_rides" to rides.toString(), "fcm_token" to d.s("fcm_token"),
            "car_type" to car.s("type"), "car_type_image" to car.s("type_image"), "licence_car" to car.s("licence"))
    }

    private fun setStatus(b: JsonObject, name: String) {
        val (code, text) = STATUS[name] ?: throw IllegalArgumentException("unknown status $name, one of ${STATUS.keys}")
        b.addProperty("status", code.toString())
        b.addProperty("txt_status", text)
        TIME_OF[name]?.let { b.addProperty(it, now()) }
    }

    // Retrofit ApiService paths: plain JSON, no envelope ------------------------------------------------------

    private fun retrofit(endpoint: String, p: Map<String, String>): JsonObject? = when (endpoint) {
        "user/auth" -> {
            val u = p["phone"]?.let { byPhone(it) }
            obj("success" to true).apply { add("data", obj("userId" to u?.s("id"), "status" to (u?.s("status") ?: "0"))) }
        }
        "user/forgot-password" -> {
            val phone = p["phone"] ?: ""
            if (byPhone(phone) == null) obj("success" to false, "statusCode" to 404, "message" to "No account is registered with this phone number").apply { add("data", obj("otp" to "")) }
            else {
                val otp = (1000 + (Math.random() * 9000).toInt()).toString()
                otps[phone] = otp
                obj("success" to true).apply { add("data", obj("otp" to otp)) }
            }
        }
        "otp/verify" -> {
            val ok = p["phone"]?.let { otps[it] } == p["otp"] && p["otp"] != null
            if (ok) otps.remove(p["phone"])
            obj("success" to ok, "status_code" to ok, "status_message" to ok, "status_value" to if (ok) "verified" else "wrong code")
        }
        else -> null
    }

    // Google web APIs ------------------------------------------------------------------------------------------

    /** A route along the great circle: distance times a road factor, duration from an average speed. */
    private fun directions(p: Map<String, String>): JsonObject {
        // Only "lat,lng" pairs are read here, and anything else gives INVALID_REQUEST. The
        // Directions API also takes addresses and place names, which it geocodes, and it refuses
        // requests without a valid key, which this stub never checks.
        val from = latLng(p["origin"])
        val to = latLng(p["destination"])
        if (from == null || to == null) return obj("status" to "INVALID_REQUEST", "error_message" to "origin and destination are \"lat,lng\"").apply { add("routes", JsonArray()) }
        val d = seed.getAsJsonObject("directions")
        // The distance is the straight great-circle distance times the seed's road_factor. The
        // Directions API measures along actual roads.
        val meters = (greatCircle(from, to) * d.d("road_factor")).roundToInt()
        // The duration comes from one fixed speed_kmh from the seed, with no road speeds or
        // traffic as in the Directions API.
        val seconds = (meters / (d.d("speed_kmh") / 3.6)).roundToInt()
        // The overview polyline in this stub is seven evenly spaced points on the straight line
        // between the ends. The Directions API's polyline follows the roads.
        val points = (0..6).map { i -> Pair(from.first + (to.first - from.first) * i / 6, from.second + (to.second - from.second) * i / 6) }
        val minutes = max(1, (seconds / 60.0).roundToInt())
        // This leg has no steps array, unlike the legs of the Directions API, which list every
        // turn-by-turn step.
        val leg = JsonObject()
        leg.add("distance", obj("text" to if (meters < 1000) "$meters m" else String.format(Locale.US, "%.1f km", meters / 1000.0), "value" to meters))
        leg.add("duration", obj("text" to if (minutes == 1) "1 min" else "$minutes mins", "value" to seconds))
        leg.add("start_location", obj("lat" to from.first, "lng" to from.second))
        leg.add("end_location", obj("lat" to to.first, "lng" to to.second))
        // The start and end addresses are the coordinates as "lat,lng" text, where the Directions
        // API gives readable addresses.
        leg.addProperty("start_address", "${from.first},${from.second}")
        leg.addProperty("end_address", "${to.first},${to.second}")
        val route = JsonObject()
        route.add("bounds", JsonObject().apply {
            add("northeast", obj("lat" to max(from.first, to.first), "lng" to max(from.second, to.second)))
            add("southwest", obj("lat" to min(from.first, to.first), "lng" to min(from.second, to.second)))
        })
        route.add("legs", JsonArray().apply { add(leg) })
        route.add("overview_polyline", obj("points" to encodePolyline(points)))
        route.addProperty("summary", "")
        return JsonObject().apply { add("routes", JsonArray().apply { add(route) }); addProperty("status", "OK") }
    }

    /**
     * No Authorization header is checked here, whereas the FCM send endpoint refuses a request
     * that lacks a valid server key.
     */
    private fun fcm(p: Map<String, String>): JsonObject {
        val to = p["to"]
        val id = System.nanoTime()
        if (to.isNullOrBlank()) return obj("multicast_id" to id, "success" to 0, "failure" to 1, "canonical_ids" to 0)
            .apply { add("results", JsonArray().apply { add(obj("error" to "MissingRegistration")) }) }
        val data = p["data"]?.let { JsonParser().parse(it) }?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        // Any non-blank token counts as a success here, and the payload is only kept in memory for
        // sentTo. FCM delivers the message to the device and reports errors such as NotRegistered
        // for tokens it does not know.
        messages.getOrPut(to) { ArrayList() }.add(data)
        return obj("multicast_id" to id, "success" to 1, "failure" to 0, "canonical_ids" to 0)
            .apply { add("results", JsonArray().apply { add(obj("message_id" to "0:$id")) }) }
    }

    // State accessors for tests and the start example (the driver's side) ----------------------------------------

    /** Registers a user as user_registration would (so do_login knows the phone); returns its user id. */
    @Synchronized
    fun addUser(phone: String, fullname: String, email: String = "", fireId: String = ""): String = newUser(phone, fullname, email, fireId).s("id")

    private fun newUser(phone: String, fullname: String, email: String, fireId: String): JsonObject {
        val id = (++lastId).toString()
        val u = obj("id" to id, "phone" to phone, "fullname" to fullname, "email" to email, "fire_id" to fireId, "gender" to "1",
            "birthday" to "", "avatar" to "", "fcm_token" to "", "country_code" to "+962", "device_type" to "android", "status" to "1",
            "user_code" to String.format("TR%05d", id.toInt()), "rating" to "5.0")
        users[id] = u
        return u
    }

    /** The registered users, each as its fields (id, phone, fullname, email, fire_id, fcm_token, avatar, ...). */
    @Synchronized
    fun users(): List<Map<String, Any?>> = users.values.map { map(it) }

    /** A booking's fields (status code and txt_status, driver_id, rate, feedback, prices, ...), or null. */
    @Synchronized
    fun booking(bookingId: String): Map<String, Any?>? = bookings[bookingId]?.let { map(it) }

    /** The driver (a seed id) takes the booking: it gets his name and photo and, if still PENDING, becomes ACCEPTED. */
    @Synchronized
    fun assignDriver(bookingId: String, driverId: String) {
        val b = bookings[bookingId] ?: throw IllegalArgumentException("no booking $bookingId")
        val d = driver(driverId) ?: throw IllegalArgumentException("no driver $driverId in the seed")
        b.addProperty("driver_id", driverId)
        b.addProperty("driver_name", d.s("name"))
        b.addProperty("driver_image", d.s("photo"))
        b.addProperty("car_type", d.getAsJsonObject("car").s("type"))
        if (b.s("status") == "0") setStatus(b, "ACCEPTED")
    }

    /** Moves a booking on: PENDING, ACCEPTED, ARRIVED, PICKEDUP, DROPEDOFF, COMPLETED or CANCELED. */
    @Synchronized
    fun setBookingStatus(bookingId: String, status: String) = setStatus(bookings[bookingId] ?: throw IllegalArgumentException("no booking $bookingId"), status)

    /** The code user/forgot-password made for this phone (until otp/verify takes it), or null. */
    @Synchronized
    fun otp(phone: String): String? = otps[phone]

    /** The `data` of every FCM message sent to this token, oldest first. */
    @Synchronized
    fun sentTo(token: String): List<Map<String, Any?>> = messages[token].orEmpty().map { map(it) }

    // Helpers --------------------------------------------------------------------------------------------------

    private fun byPhone(phone: String) = users.values.find { it.s("phone") == phone.trim() }

    private fun newToken(uid: String) = UUID.randomUUID().toString().replace("-", "").also { tokens[it] = uid }

    @Suppress("UNCHECKED_CAST")
    private fun map(o: JsonObject) = gson.fromJson(o, Map::class.java) as Map<String, Any?>

    private fun success(data: JsonElement, message: String = "ok") =
        obj("status" to "success", "result" to 1, "message" to message).apply { add("data", data) }

    private fun error(message: String) = obj("status" to "error", "result" to 0, "message" to message)

    /** The bytes of one multipart part, found by its name (the app's body has a preamble before the first boundary). */
    private fun part(r: Req, name: String): ByteArray? {
        val boundary = "--" + (r.contentType.substringAfter("boundary=", "").trim('"').takeIf { it.isNotEmpty() } ?: return null)
        val text = String(r.body, Charsets.ISO_8859_1)
        var at = text.indexOf(boundary)
        while (at >= 0) {
            val headEnd = text.indexOf("\r\n\r\n", at)
            if (headEnd < 0) return null
            val next = text.indexOf("\r\n" + boundary, headEnd)
            if (text.substring(at, headEnd).contains("name=\"$name\"")) return r.body.copyOfRange(headEnd + 4, if (next < 0) r.body.size else next)
            at = if (next < 0) -1 else next + 2
        }
        return null
    }

    private fun json(ex: HttpExchange, o: JsonObject) = send(ex, 200, "application/json; charset=utf-8", o.toString().toByteArray())

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** Status codes as the order screens read them (0,1,4,5,6 show the problem view; 2,3,4,5 the track button). */
        private val STATUS = mapOf("PENDING" to (0 to "Searching for a driver"), "CANCELED" to (1 to "Canceled"), "ACCEPTED" to (2 to "Accepted"),
            "ARRIVED" to (3 to "Driver arrived"), "PICKEDUP" to (4 to "On the way"), "DROPEDOFF" to (5 to "Dropped off"), "COMPLETED" to (7 to "Completed"))
        private val TIME_OF = mapOf("ARRIVED" to "arrived_time", "PICKEDUP" to "pickup_time", "DROPEDOFF" to "dropoff_time",
            "COMPLETED" to "trip_end_time", "CANCELED" to "cancel_user_time")

        fun loadSeed(): JsonObject = Backend::class.java.classLoader.getResourceAsStream("backend/seed.json")!!
            .use { JsonParser().parse(String(it.readBytes(), Charsets.UTF_8)).asJsonObject }

        private fun query(raw: String?): Map<String, String> = raw.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }

        private fun Map<String, String>.need(k: String) = this[k]?.takeIf { it.isNotBlank() } ?: throw Fail("$k is required")
        private fun JsonObject.s(k: String) = get(k)?.takeIf { !it.isJsonNull }?.asString ?: ""
        private fun JsonObject.d(k: String) = get(k).asDouble

        private fun obj(vararg kv: Pair<String, Any?>) = JsonObject().apply {
            for ((k, v) in kv) when (v) {
                is Number -> addProperty(k, v)
                is Boolean -> addProperty(k, v)
                null -> add(k, null)
                else -> addProperty(k, v.toString())
            }
        }

        private fun money(x: Double) = String.format(Locale.US, "%.2f", x)
        private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())

        private fun latLng(s: String?): Pair<Double, Double>? {
            val parts = s?.split(",")?.map { it.trim().toDoubleOrNull() } ?: return null
            return if (parts.size == 2 && parts[0] != null && parts[1] != null) Pair(parts[0]!!, parts[1]!!) else null
        }

        private fun greatCircle(a: Pair<Double, Double>, b: Pair<Double, Double>): Double {
            val la1 = Math.toRadians(a.first)
            val la2 = Math.toRadians(b.first)
            val h = sin((la2 - la1) / 2).let { it * it } + cos(la1) * cos(la2) * sin(Math.toRadians(b.second - a.second) / 2).let { it * it }
            return 2 * 6371000.0 * asin(sqrt(h))
        }

        /** Google's encoded polyline: each delta of lat/lng times 1e5, zig-zag, in 5-bit chunks plus 63. */
        private fun encodePolyline(points: List<Pair<Double, Double>>): String {
            val out = StringBuilder()
            var lastLat = 0L
            var lastLng = 0L
            fun put(delta: Long) {
                var v = if (delta < 0) (delta shl 1).inv() else delta shl 1
                while (v >= 0x20) {
                    out.append(((0x20L or (v and 0x1f)) + 63).toInt().toChar())
                    v = v ushr 5
                }
                out.append((v + 63).toInt().toChar())
            }
            for ((lat, lng) in points) {
                val la = (lat * 1e5).roundToLong()
                val ln = (lng * 1e5).roundToLong()
                put(la - lastLat)
                put(ln - lastLng)
                lastLat = la
                lastLng = ln
            }
            return out.toString()
        }

        private fun png(w: Int, h: Int, color: Color): ByteArray {
            val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
            val g = img.createGraphics()
            g.color = color
            g.fillRect(0, 0, w, h)
            g.dispose()
            return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
        }
    }
}

/** Starts the replacement on the port given as the first argument (default 8089) and prints its base. */
fun main(args: Array<String>) {
    val base = Backend().start(args.firstOrNull()?.toInt() ?: 8089)
    println(base)
}
