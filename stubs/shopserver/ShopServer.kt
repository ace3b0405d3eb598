/*
 * Stand-in for the shop's REST server, which can't be had here. It answers every endpoint that
 * the app's ApiInterface calls, on this machine's loopback (the port of the app's base_url
 * setting), and keeps its state in memory: addresses, carts, wishlists, reviews and notify-me
 * requests, starting from data/shop.json beside it. It also serves the images under images/.
 * Status 1 is success, 0 a refusal with its message; a signed-in call without a known bearer
 * token, or any call with an unknown one, gets HTTP 401 with status 9.
 */
package shopserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Locale

object ShopServer {
    const val PORT = 8090

    private val home = File(System.getProperty("shopserver.dir", "stubs/shopserver"))
    private val gson = Gson()
    private var server: HttpServer? = null
    private lateinit var shop: JsonObject

    private val signedIn = setOf(
        "add-address", "update-address", "product-detail", "related-product", "wishlist",
        "addtocart", "cart-qty", "notify-user", "product-rating"
    )
    private val listAnswers = setOf("country-list", "state-list", "city-list", "payment-list")
    private val addressFields = listOf("title", "address", "country", "state", "city", "postcode", "default_address")
    private val required = mapOf(
        "add-address" to addressFields,
        "update-address" to listOf("address_id") + addressFields,
        "country-list" to listOf(),
        "state-list" to listOf("country_id"),
        "city-list" to listOf("state_id"),
        "payment-list" to listOf(),
        "product-detail" to listOf("id"),
        "product-detail-guest" to listOf("id"),
        "variant-stock" to listOf("product_id", "variant_sku"),
        "related-product" to listOf("product_id"),
        "related-product-guest" to listOf("product_id"),
        "wishlist" to listOf("product_id", "wishlist_type"),
        "addtocart" to listOf("product_id", "variant_id", "qty"),
        "cart-qty" to listOf("product_id", "variant_id", "quantity_type"),
        "notify-user" to listOf("product_id"),
        "product-rating" to listOf("id", "rating_no", "title", "description")
    )

    private class Refused(message: String, val outOfStock: Boolean = false) : Exception(message)

    /** Starts listening (once) with the state fresh from the data file. */
    @Synchronized
    fun start() {
        reset()
        if (server == null) {
            server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0).apply {
                createContext("/") { handle(it) }
                start()
            }
        }
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun reset() {
        shop = JsonParser.parseString(File(home, "data/shop.json").readText()).asJsonObject
    }

    /** What the server holds under name ("addresses", "carts", ...), as the tests read it. */
    @Synchronized
    fun state(name: String): JsonArray = shop.getAsJsonArray(name).deepCopy()

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.path
            if (path.startsWith("/images/")) {
                val file = File(home, path.removePrefix("/"))
                send(exchange, if (file.isFile) 200 else 404, if (file.isFile) file.readBytes() else ByteArray(0), "image/png")
                return
            }
            val request = runCatching {
                JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject.entrySet()
                    .associate { it.key to it.value.asString }
            }.getOrDefault(emptyMap())
            val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer")?.trim().orEmpty()
            val (code, answer) = synchronized(this) { answer(path.removePrefix("/api/"), request, token) }
            send(exchange, code, answer.toString().toByteArray(), "application/json")
        } finally {
            exchange.close()
        }
    }

    private fun send(exchange: HttpExchange, code: Int, body: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) exchange.responseBody.write(body)
    }

    private fun answer(endpoint: String, request: Map<String, String>, token: String): Pair<Int, JsonObject> {
        val fields = required[endpoint] ?: return 404 to obj("status" to 0, "message" to "Unknown endpoint $endpoint")
        val user = list("users").firstOrNull { token.isNotEmpty() && it["token"].asString == token }
        if (user == null && (endpoint in signedIn || token.isNotEmpty())) return 401 to obj("status" to 9, "message" to "Unauthenticated")
        return try {
            (listOf("theme_id") + fields).firstOrNull { request[it].isNullOrBlank() }?.let { throw Refused("$it is required") }
            200 to run(endpoint, request, user)
        } catch (refused: Refused) {
            val data = obj("message" to refused.message, "isOutOFStock" to if (refused.outOfStock) 1 else 0)
            200 to obj("status" to 0, "message" to refused.message, "data" to if (endpoint in listAnswers) null else data)
        }
    }

    private fun run(endpoint: String, request: Map<String, String>, user: JsonObject?): JsonObject = when (endpoint) {
        "country-list" -> ok(JsonArray().apply { list("countries").forEach { add(idName(it)) } })
        "state-list" -> ok(JsonArray().apply { country(request["country_id"]).items("states").forEach { add(idName(it)) } })
        "city-list" -> ok(JsonArray().apply { state(request["state_id"]).items("cities").forEach { add(idName(it)) } })
        "payment-list" -> ok(shop["payments"])
        "add-address" -> saveAddress(null, request, user!!, "Address added")
        "update-address" -> saveAddress(
            list("addresses").firstOrNull {
                it["id"].asString == request["address_id"] && it["userId"] == user!!["id"]
            } ?: throw Refused("Unknown address"), request, user!!, "Address updated"
        )
        "product-detail", "product-detail-guest" -> ok(detail(product(request["id"]), user))
        "variant-stock" -> ok(product(request["product_id"]).items("variants")
            .firstOrNull { it["variant"].asString == request["variant_sku"] } ?: throw Refused("Unknown variant"))
        "related-product", "related-product-guest" -> related(product(request["product_id"]), request["page"], user)
        "wishlist" -> wishlist(product(request["product_id"]), request["wishlist_type"], user!!)
        "addtocart" -> addToCart(request, user!!)
        "cart-qty" -> cartQty(request, user!!)
        "notify-user" -> {
            val product = product(request["product_id"])
            if (list("notify").none { it["userId"] == user!!["id"] && it["productId"] == product["id"] }) {
                shop.getAsJsonArray("notify").add(obj("userId" to user!!["id"], "productId" to product["id"]))
            }
            ok(obj("message" to "We will let you know when ${product["name"].asString} is back in stock"))
        }
        else -> rate(product(request["id"]), request, user!!)
    }

    /** Stores a new address (none given) or updates the given one, once its country and state check out. */
    private fun saveAddress(existing: JsonObject?, request: Map<String, String>, user: JsonObject, message: String): JsonObject {
        val country = country(request["country"])
        if (country.items("states").none { it["id"].asString == request["state"] }) throw Refused("Unknown state")
        if (request["default_address"] == "1") {
            list("addresses").filter { it["userId"] == user["id"] }.forEach { it.addProperty("default_address", "0") }
        }
        val address = existing ?: obj("id" to (list("addresses").maxOfOrNull { it["id"].asInt } ?: 0) + 1, "userId" to user["id"]).also { shop.getAsJsonArray("addresses").add(it) }
        addressFields.forEach { address.addProperty(it, request[it]) }
        return ok(obj("message" to message))
    }

    private fun detail(product: JsonObject, user: JsonObject?): JsonObject {
        val default = product.items("variants").first()
        val reviews = product.items("reviews")
        val average = if (reviews.isEmpty()) 0.0 else reviews.map { it["rating"].asDouble }.average()
        val info = obj(
            "id" to product["id"], "name" to product["name"], "tagApi" to product["tagApi"],
            "coverImagePath" to product["coverImagePath"], "retuen_text" to product["retuen_text"],
            "finalPrice" to default["finalPrice"], "originalPrice" to default["originalPrice"],
            "discountPrice" to default["discountPrice"], "productStock" to default["stock"],
            "defaultVariantId" to default["id"], "variantName" to default["variant"],
            "averageRating" to String.format(Locale.US, "%.1f", average).toDouble(),
            "inWhishlist" to inWishlist(product, user),
            "is_review" to if (reviews.any { user != null && it["userId"] == user["id"] }) 1 else 0,
            "otherDescriptionArray" to product["descriptions"].asJsonArray.map { obj("description" to it) }
        )
        return obj(
            "productInfo" to info, "variant" to product["groups"], "productReview" to reviews,
            "productImage" to product["images"].asJsonArray.map { obj("imagePath" to it) }
        )
    }

    /** One page of the products of the same category; a page past the last is empty. */
    private fun related(product: JsonObject, page: String?, user: JsonObject?): JsonObject {
        val others = list("products").filter { it["category"] == product["category"] && it["id"] != product["id"] }
        val size = shop["relatedPageSize"].asInt
        val lastPage = maxOf(1, (others.size + size - 1) / size)
        val current = page?.toIntOrNull() ?: 1
        val rows = others.drop((current - 1).coerceAtLeast(0) * size).take(if (current < 1) 0 else size).map {
            val default = it.items("variants").first()
            obj(
                "id" to it["id"], "name" to it["name"], "coverImagePath" to it["coverImagePath"],
                "defaultVariantId" to default["id"], "finalPrice" to default["finalPrice"],
                "originalPrice" to default["originalPrice"], "discountPrice" to default["discountPrice"],
                "inWhishlist" to inWishlist(it, user)
            )
        }
        return ok(obj("currentPage" to current, "lastPage" to lastPage, "data" to rows))
    }

    private fun wishlist(product: JsonObject, type: String?, user: JsonObject): JsonObject {
        val wishlist = shop.getAsJsonArray("wishlist")
        val entry = list("wishlist").firstOrNull { it["userId"] == user["id"] && it["productId"] == product["id"] }
        return when (type) {
            "add" -> {
                if (entry == null) wishlist.add(obj("userId" to user["id"], "productId" to product["id"]))
                ok(obj("message" to "Added to wishlist"))
            }
            "remove" -> {
                entry?.let { wishlist.remove(it) }
                ok(obj("message" to "Removed from wishlist"))
            }
            else -> throw Refused("wishlist_type must be add or remove")
        }
    }

    private fun addToCart(request: Map<String, String>, user: JsonObject): JsonObject {
        val product = product(request["product_id"])
        val variant = variant(product, request["variant_id"])
        val qty = request["qty"]?.toIntOrNull()?.takeIf { it > 0 } ?: throw Refused("qty must be a positive number")
        if (variant["stock"].asInt < qty) throw Refused("${product["name"].asString} is out of stock", outOfStock = true)
        if (cartLine(user, product, variant) != null) {
            throw Refused("${product["name"].asString} is already in your cart. Do you want to add it again?")
        }
        shop.getAsJsonArray("carts").add(obj("userId" to user["id"], "productId" to product["id"], "variantId" to variant["id"], "qty" to qty))
        return ok(obj("message" to "${product["name"].asString} added to cart", "count" to cartCount(user)))
    }

    private fun cartQty(request: Map<String, String>, user: JsonObject): JsonObject {
        val product = product(request["product_id"])
        val variant = variant(product, request["variant_id"])
        val line = cartLine(user, product, variant) ?: throw Refused("${product["name"].asString} is not in your cart")
        val qty = line["qty"].asInt + when (request["quantity_type"]) {
            "increase" -> 1
            "decrease" -> -1
            else -> throw Refused("quantity_type must be increase or decrease")
        }
        if (qty > variant["stock"].asInt) throw Refused("Only ${variant["stock"].asInt} in stock")
        if (qty == 0) shop.getAsJsonArray("carts").remove(line) else line.addProperty("qty", qty)
        val count = cartCount(user)
        return obj("status" to 1, "message" to "Cart updated", "count" to count, "data" to obj("message" to "Cart updated", "count" to count))
    }

    private fun rate(product: JsonObject, request: Map<String, String>, user: JsonObject): JsonObject {
        val rating = request["rating_no"]?.toIntOrNull()?.takeIf { it in 1..5 } ?: throw Refused("rating_no must be 1 to 5")
        val reviews = product.getAsJsonArray("reviews")
        if (product.items("reviews").any { it["userId"] == user["id"] }) throw Refused("You have already reviewed this product")
        reviews.add(obj(
            "userId" to user["id"], "userName" to user["name"], "title" to request["title"],
            "description" to request["description"], "rating" to rating
        ))
        return ok(obj("message" to "Thank you for your review"))
    }

    private fun cartLine(user: JsonObject, product: JsonObject, variant: JsonObject) = list("carts").firstOrNull {
        it["userId"] == user["id"] && it["productId"] == product["id"] && it["variantId"] == variant["id"]
    }

    private fun cartCount(user: JsonObject) = list("carts").filter { it["userId"] == user["id"] }.sumOf { it["qty"].asInt }

    private fun inWishlist(product: JsonObject, user: JsonObject?) =
        user != null && list("wishlist").any { it["userId"] == user["id"] && it["productId"] == product["id"] }

    private fun product(id: String?) = list("products").firstOrNull { it["id"].asString == id } ?: throw Refused("Unknown product")

    private fun variant(product: JsonObject, id: String?) =
        product.items("variants").firstOrNull { it["id"].asString == id } ?: throw Refused("Unknown variant")

    private fun country(id: String?) = list("countries").firstOrNull { it["id"].asString == id } ?: throw Refused("Unknown country")

    private fun state(id: String?) = list("countries").flatMap { it.items("states") }
        .firstOrNull { it["id"].asString == id } ?: throw Refused("Unknown state")

    private fun idName(item: JsonObject) = obj("id" to item["id"], "name" to item["name"])

    private fun list(name: String) = shop.items(name)

    private fun JsonObject.items(name: String) = getAsJsonArray(name).map { it.asJsonObject }

    private fun ok(data: Any?) = obj("status" to 1, "message" to "success", "data" to data)

    private fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
        pairs.forEach { (key, value) -> if (value != null) add(key, value as? JsonElement ?: gson.toJsonTree(value)) }
    }
}
