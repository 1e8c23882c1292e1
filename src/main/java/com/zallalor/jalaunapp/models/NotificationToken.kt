/*
 * Wraps one notification token string; the empty default lets Firestore build it.
 */
package com.zallalor.jalaunapp.models

data class NotificationToken(val token: String = "")
