/*
 * Holds a user id, name, nullable number and latest message, all defaulted for empty construction.
 */
package com.zallalor.jalaunapp.models

data class PlaceRoom(
        val userid: String = "",
        val name: String = "",
        val number: String? = "",
        val latestMessage: Message? = null)
