// Stand-in for Cloud Firestore's Query, CollectionReference, EventListener, ListenerRegistration
// and FirebaseFirestoreException. A query runs over the in-memory documents of FirebaseFirestore as
// the real service runs it: filters, then order (documents missing an ordered field are left out;
// ties go by document id), then startAfter and limit. Snapshot listeners get the current result at
// once and again after every write that changes it, on the main thread.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.firebase.later
import com.google.firebase.onMain
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

open class Query internal constructor(
    internal val db: FirebaseFirestore,
    internal val path: String,
    private val filters: List<Pair<String, (JsonElement) -> Boolean>> = emptyList(),
    private val orders: List<Pair<String, Boolean>> = emptyList(),
    private val after: DocumentSnapshot? = null,
    private val max: Int = Int.MAX_VALUE
) {
    enum class Direction { ASCENDING, DESCENDING }

    fun whereEqualTo(field: String, value: Any?): Query {
        val v = FirebaseFirestore.encode(value)
        return Query(db, path, filters + (field to { it: JsonElement -> compare(it, v) == 0 }), orders, after, max)
    }

    fun whereGreaterThan(field: String, value: Any): Query {
        val v = FirebaseFirestore.encode(value)
        return Query(db, path, filters + (field to { it: JsonElement -> rank(it) == rank(v) && compare(it, v) > 0 }), orders, after, max)
    }

    fun orderBy(field: String, direction: Direction = Direction.ASCENDING) =
        Query(db, path, filters, orders + (field to (direction == Direction.DESCENDING)), after, max)

    fun startAfter(snapshot: DocumentSnapshot) = Query(db, path, filters, orders, snapshot, max)

    fun limit(limit: Long) = Query(db, path, filters, orders, after, limit.toInt())

    fun get(): Task<QuerySnapshot> = later { db.check("read", path); result() }

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration {
        val registration = object : ListenerRegistration, () -> Unit {
            var last: List<Pair<String, JsonObject?>>? = null

            override fun invoke() = onMain {
                if (this in db.listeners) {
                    try {
                        db.check("read", path)
                    } catch (e: FirebaseFirestoreException) {
                        remove()
                        return@onMain listener.onEvent(null, e)
                    }
                    val snapshot = result()
                    val now = snapshot.documents.map { it.id to it.data }
                    if (now != last) {
                        last = now
                        listener.onEvent(snapshot, null)
                    }
                }
            }

            override fun remove() {
                db.listeners.remove(this)
            }
        }
        db.listeners += registration
        registration()
        return registration
    }

    private val order = Comparator<DocumentSnapshot> { a, b ->
        for ((field, descending) in orders) {
            val c = compare(a.data?.at(field), b.data?.at(field))
            if (c != 0) return@Comparator if (descending) -c else c
        }
        if (orders.lastOrNull()?.second == true) b.id.compareTo(a.id) else a.id.compareTo(b.id)
    }

    /**
     * Any mix of filters and orders runs here, unlike Cloud Firestore, which refuses a query that
     * needs a composite index it does not have, such as an equality filter on one field ordered by
     * another.
     */
    private fun result(): QuerySnapshot {
        val prefix = "$path/"
        return QuerySnapshot(db.docs
            .filter { (p, fields) ->
                p.startsWith(prefix) && '/' !in p.substring(prefix.length) &&
                        filters.all { (field, test) -> fields.at(field)?.let(test) == true } &&
                        orders.all { fields.at(it.first) != null }
            }
            .map { (p, fields) -> DocumentSnapshot(p.substring(prefix.length), fields) }
            .sortedWith(order)
            .filter { after == null || order.compare(it, after) > 0 }
            .take(max))
    }

    private fun JsonObject.at(field: String) =
        field.split('.').fold(this as JsonElement?) { e, key -> (e as? JsonObject)?.get(key) }

    // Values of different kinds order as the service orders them: null, booleans, numbers (dates
    // are stored as numbers), strings, arrays, maps.
    private fun rank(e: JsonElement) = when {
        e is JsonPrimitive -> if (e.isBoolean) 1 else if (e.isNumber) 2 else 3
        else -> if (e.isJsonNull) 0 else if (e.isJsonArray) 4 else 5
    }

    private fun compare(a: JsonElement?, b: JsonElement?): Int {
        val x = a ?: JsonNull.INSTANCE
        val y = b ?: JsonNull.INSTANCE
        val r = rank(x).compareTo(rank(y))
        return when {
            r != 0 -> r
            // Two arrays, or two maps, are ordered here by their JSON text, unlike Cloud
            // Firestore, which compares arrays element by element and maps key by key.
            x !is JsonPrimitive -> if (x == y) 0 else x.toString().compareTo(y.toString())
            x.isBoolean -> x.asBoolean.compareTo(y.asBoolean)
            x.isNumber -> x.asBigDecimal.compareTo(y.asBigDecimal)
            else -> x.asString.compareTo(y.asString)
        }
    }
}

class CollectionReference internal constructor(db: FirebaseFirestore, path: String) : Query(db, path) {

    fun document(): DocumentReference =
        document((1..20).map { "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".random() }.joinToString(""))

    fun document(documentPath: String) = DocumentReference(db, "$path/${documentPath.trim('/')}")

    fun add(data: Any): Task<DocumentReference> {
        val ref = document()
        val fields = FirebaseFirestore.encode(data).asJsonObject
        return later { db.check("write", ref.path); db.write(ref.path, fields); ref }
    }
}

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

interface ListenerRegistration {
    fun remove()
}

class FirebaseFirestoreException internal constructor(message: String) : Exception(message)
