/*
 * Builds a Gson JsonObject by key. Each put replaces any earlier value for its key, and a null
 * value, or a null nested array or object, is stored as JSON null.
 */
package request

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.JsonAdapter
import java.lang.reflect.Type

/** A JSON object, read and written by Gson as itself; toString() gives the JSON. */
@JsonAdapter(RequestParams.Adapter::class)
class RequestParams(val json: JsonObject = JsonObject()) {

    fun put(key: String, value: String?) = json.addProperty(key, value)

    fun put(key: String, value: Number?) = json.addProperty(key, value)

    fun put(key: String, value: Boolean?) = json.addProperty(key, value)

    fun put(key: String, value: RequestArray?) = json.add(key, value?.json)

    fun put(key: String, value: RequestParams?) = json.add(key, value?.json)

    override fun toString(): String = json.toString()

    class Adapter : JsonSerializer<RequestParams>, JsonDeserializer<RequestParams> {
        // Writes the wrapped object itself, so it nests as JSON rather than as a field named json.
        override fun serialize(src: RequestParams, typeOfSrc: Type, context: JsonSerializationContext): JsonElement = src.json

        // A JSON value that is not an object makes asJsonObject throw.
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext) = RequestParams(json.asJsonObject)
    }
}
