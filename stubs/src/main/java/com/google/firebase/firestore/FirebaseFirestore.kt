// Stand-in for Cloud Firestore (com.google.firebase.firestore.FirebaseFirestore). The server lives
// in this process: each document is kept in memory by its path as a Gson JsonObject, one store per
// application context. Model objects are stored by their fields through Gson: dates as epoch
// milliseconds, and a @ServerTimestamp field written as null gets the write time.
//
// Starting data: the store begins with home/jalaun, an empty document, as the backend always holds
// it. The system property firestore.seed may name a JSON file, read at first use, that adds
// documents or replaces them: it maps document paths to their fields (dates as epoch
// milliseconds), for example
//   {"home/jalaun": {"weather": {"weather": "31 C", "status": "Sunny"}},
//    "places/fort": {"id": "fort", "title": "Fort", "category": "Government"},
//    "rooms/g1/messages/m1": {"message": "Hello", "timestamp": 1700000000000, "type": 0}}
//
// Security rules: the system properties firestore.deny.read and firestore.deny.write may each hold
// a pattern of the paths (a document's, or a query's collection) whose reads or writes the rules
// refuse; such a task fails, and such a listener gets the error once, as the service does.
package com.google.firebase.firestore

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.File
import java.util.Date
import java.util.WeakHashMap

class FirebaseFirestore private constructor() {
    internal val docs = HashMap<String, JsonObject>()
    internal val listeners = ArrayList<() -> Unit>()

    init {
        docs["home/jalaun"] = JsonObject()
        System.getProperty("firestore.seed")?.let { seed ->
            File(seed).reader().use { JsonParser.parseReader(it) }.asJsonObject.entrySet()
                .forEach { (path, fields) -> docs[path.trim('/')] = fields.asJsonObject }
        }
    }

    fun collection(path: String) = CollectionReference(this, path.trim('/'))

    fun document(path: String) = DocumentReference(this, path.trim('/'))

    internal fun check(access: String, path: String) {
        if (System.getProperty("firestore.deny.$access")?.toRegex()?.matches(path) == true)
            throw FirebaseFirestoreException("PERMISSION_DENIED: $access of $path")
    }

    // Stored objects are never changed in place, so snapshots keep what they were given.
    internal fun write(path: String, fields: JsonObject) {
        docs[path] = fields
        listeners.toList().forEach { it() }
    }

    companion object {
        private val instances = WeakHashMap<Context, FirebaseFirestore>()

        fun getInstance(): FirebaseFirestore = instances.getOrPut(FirebaseApp.context) { FirebaseFirestore() }

        internal val gson: Gson = GsonBuilder()
            .registerTypeAdapter(Date::class.java, object : TypeAdapter<Date>() {
                override fun write(out: JsonWriter, value: Date) {
                    out.value(value.time)
                }

                override fun read(reader: JsonReader) = Date(reader.nextLong())
            }.nullSafe())
            .registerTypeAdapterFactory(ServerTimestamps)
            .create()

        internal fun encode(value: Any?): JsonElement = gson.toJsonTree(value)
    }

    private object ServerTimestamps : TypeAdapterFactory {
        override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
            val stamped = generateSequence<Class<*>>(type.rawType) { it.superclass }
                .flatMap { it.declaredFields.asSequence() }
                .filter { it.isAnnotationPresent(ServerTimestamp::class.java) }
                .onEach { it.isAccessible = true }
                .toList()
            if (stamped.isEmpty()) return null
            val delegate = gson.getDelegateAdapter(this, type)
            val trees = gson.getAdapter(JsonElement::class.java)
            return object : TypeAdapter<T>() {
                override fun write(out: JsonWriter, value: T?) {
                    val tree = delegate.toJsonTree(value)
                    stamped.filter { value != null && it.get(value) == null }
                        .forEach { tree.asJsonObject.addProperty(it.name, System.currentTimeMillis()) }
                    trees.write(out, tree)
                }

                override fun read(reader: JsonReader): T? = delegate.read(reader)
            }
        }
    }
}
