/*
 * Wraps a Gson JsonArray; a null string or number is appended as JSON null.
 */
package request

import com.google.gson.JsonArray

/** A JSON array for RequestParams. */
class RequestArray(val json: JsonArray = JsonArray()) {

    fun add(value: String?) = json.add(value)

    fun add(value: Number?) = json.add(value)

    override fun toString(): String = json.toString()
}
