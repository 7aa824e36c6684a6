/*
 * Turns any failure from an API call into one exception type carrying a kind, an HTTP code (or -1
 * when there is none) and the request url. For HTTP errors, from prefers the message field of a
 * JSON error body over the status text.
 */
package co.classplus.app.data.network.retrofit

import com.google.gson.JsonParser
import retrofit2.HttpException
import java.io.IOException

/** A failed API call: an HTTP error (code and the server's message), a network failure, or anything else. */
class RetrofitException(message: String?, val url: String?, val code: Int, val kind: Kind, cause: Throwable?) :
        RuntimeException(message, cause) {

    /**
     * HTTP means the server answered with an error status; NETWORK means an IOException;
     * UNEXPECTED covers everything else.
     */
    enum class Kind { HTTP, NETWORK, UNEXPECTED }

    companion object {
        /**
         * An exception that is already a RetrofitException comes back as is, so converting twice
         * never nests one inside another.
         */
        fun from(throwable: Throwable, url: String?): RetrofitException = when (throwable) {
            is RetrofitException -> throwable
            is HttpException -> {
                // Reading the error body can throw IOException, in which case no server message is
                // used.
                val body = try {
                    throwable.response()?.errorBody()?.string()
                } catch (e: IOException) {
                    null
                }
                // A null body, text that is not JSON, a body that is not an object, or a JSON-null
                // message all throw and end up here; a body without a message yields null.
                val serverMessage = try {
                    JsonParser.parseString(body).asJsonObject.get("message")?.asString
                } catch (e: Exception) {
                    null
                }
                // For example, a 400 response whose body is {"message":"Coupon expired"} gives
                // message Coupon expired, code 400 and kind HTTP; otherwise the status text is
                // used.
                RetrofitException(serverMessage ?: throwable.message(), url, throwable.code(), Kind.HTTP, throwable)
            }
            is IOException -> RetrofitException(throwable.message, url, -1, Kind.NETWORK, throwable)
            else -> RetrofitException(throwable.message, url, -1, Kind.UNEXPECTED, throwable)
        }
    }
}
