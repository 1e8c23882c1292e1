// Stand-in for Cloud Firestore's DocumentReference, DocumentSnapshot, QuerySnapshot and FieldValue,
// over the in-memory documents of FirebaseFirestore. Objects are turned into fields when the write
// is called; results arrive through Tasks on the main thread.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.firebase.later
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

class DocumentReference internal constructor(private val db: FirebaseFirestore, internal val path: String) {
    val id: String get() = path.substringAfterLast('/')

    fun collection(collectionPath: String) = CollectionReference(db, "$path/${collectionPath.trim('/')}")

    fun get(): Task<DocumentSnapshot> = later { db.check("read", path); DocumentSnapshot(id, db.docs[path]) }

    fun set(data: Any): Task<Void> {
        val fields = FirebaseFirestore.encode(data).asJsonObject
        return later { db.check("write", path); db.write(path, fields); null }
    }

    // Fails, as the service does, when the document does not exist; a dotted field names a nested one.
    fun update(field: String, value: Any?): Task<Void> {
        val v = FirebaseFirestore.encode(value)
        return later {
            db.check("write", path)
            val fields = db.docs[path]?.deepCopy() ?: throw FirebaseFirestoreException("No document to update: $path")
            val keys = field.split('.')
            val parent = keys.dropLast(1).fold(fields) { o, key -> o.getAsJsonObject(key) ?: JsonObject().also { o.add(key, it) } }
            parent.add(keys.last(), if (value is FieldValue) JsonPrimitive((parent.get(keys.last())?.asLong ?: 0) + value.by) else v)
            db.write(path, fields)
            null
        }
    }
}

class DocumentSnapshot internal constructor(val id: String, internal val data: JsonObject?) {
    fun exists() = data != null

    fun <T> toObject(valueType: Class<T>): T? = data?.let { FirebaseFirestore.gson.fromJson(it, valueType) }
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {
    val isEmpty: Boolean get() = documents.isEmpty()

    fun size() = documents.size

    fun <T> toObjects(clazz: Class<T>): List<T> = documents.map { it.toObject(clazz)!! }
}

// increment(n) adds n to the number stored in the field (none counts as 0) when the update runs.
class FieldValue private constructor(internal val by: Long) {
    companion object {
        @JvmStatic
        fun increment(l: Long) = FieldValue(l)
    }
}
