package com.zallalor.jalaunapp.models

/**
 * The weather card of home/jalaun; defaults give Firestore its no-argument constructor.
 */
data class Weather(val weather: String = "", val status: String = "")
