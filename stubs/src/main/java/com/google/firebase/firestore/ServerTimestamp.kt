// Stand-in for Cloud Firestore's @ServerTimestamp: a Date field marked with it that is written as
// null gets the write time (see FirebaseFirestore).
package com.google.firebase.firestore

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class ServerTimestamp
