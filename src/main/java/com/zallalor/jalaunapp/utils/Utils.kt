/*
 * Static helpers for the whole app: a color lookup that cycles through four color pairs, date
 * formatting for display, a name-to-drawable table for place categories, and app folder paths on
 * external storage. The two folder getters build on getBasePath, so the base JalaunApp directory
 * is created before either of its subfolders.
 */
package com.zallalor.jalaunapp.utils

import android.os.Environment
import android.text.format.DateUtils
import com.zallalor.jalaunapp.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

/**
 * Utility class for various functions used in the entire app
 */

object Utils {

    /**
     * Returns the light color and its dark counterpart from the same position. For example, index
     * 6 becomes 2 and gives the green pair.
     */
    fun getColorPair(index: Int): Array<Int> {
        val colors = arrayOf(R.color.blue, R.color.red, R.color.green, R.color.library)
        val colorsDark = arrayOf(R.color.blueDark, R.color.redDark, R.color.greenDark, R.color.libraryDark)
        val actualIndex = getColorIndex(index)
        return arrayOf(colors[actualIndex], colorsDark[actualIndex])
    }

    fun getColorIndex(i: Int): Int {
        // Only values above 3 are reduced. Anything else is used directly as the array index.
        return if (i > 3) rangedIndex(i) else i
    }

    /**
     * Subtracts 4 until the value is at most 3. This matches i modulo 4 for non-negative input: 9
     * becomes 5 and then 1.
     */
    fun rangedIndex(i: Int): Int {
        var index = i
        while (index > 3) {
            index -= 4
        }
        return index
    }

    fun epochToString(time: Long): String {
        return dateToString(Date(time))
    }

    /**
     * A null date gives an empty string instead of throwing.
     */
    fun dateToString(date: Date?): String {
        date?.let {
            val dateFormat = SimpleDateFormat("dd MMM yyyy")
            return dateFormat.format(date)
        }
        return ""
    }

    fun dateToPastTenseString(date: Date): String {
        // Gives text relative to the current clock, such as a number of minutes ago, at a
        // resolution of whole seconds or coarser.
        return DateUtils.getRelativeTimeSpanString(date.time, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS)
                .toString()
    }

    /**
     * Turns a stored "yyyy-MM-dd hh:mm:ss" timestamp into the same day-month-year form as
     * dateToString. The input uses the 12-hour hh field. Any parse failure prints the stack trace
     * and returns null, so callers must handle null.
     */
    fun dateStringToFormattedString(dateString: String): String? {
        val sdf = SimpleDateFormat("yyyy-MM-dd hh:mm:ss")
        val format = SimpleDateFormat("dd MMM yyyy")
        try {
            return format.format(sdf.parse(dateString))
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Builds a new map on every access, so changes to it are never kept. "Other" maps to 0 instead
     * of a drawable id.
     */
    val placeCategories: HashMap<String, Int> get() {
        val placeCategories = HashMap<String, Int>()

        placeCategories["Education"] = R.drawable.category_education
        placeCategories["Computer"] = R.drawable.category_computer
        placeCategories["Hospital"] = R.drawable.category_hospital
        placeCategories["Health & Medical"] = R.drawable.category_healing
        placeCategories["Travel"] = R.drawable.category_travel
        placeCategories["Electronics"] = R.drawable.category_electronics
        placeCategories["Restaurant"] = R.drawable.category_restaurant
        placeCategories["Clothing"] = R.drawable.category_clothing
        placeCategories["Retail"] = R.drawable.category_retail
        placeCategories["Government"] = R.drawable.category_government
        placeCategories["Other"] = 0

        return placeCategories
    }

    /**
     * Makes the JalaunApp directory at the external storage root if it is missing. Returns the
     * path with a trailing slash so callers can append names directly.
     */
    fun getBasePath(): String{
        val externalstorage = Environment.getExternalStorageDirectory()
        val direct = File(externalstorage.absolutePath + "/JalaunApp")
        if (!direct.exists()) {
            direct.mkdirs()
        }
        return externalstorage.absolutePath + "/JalaunApp/"
    }

    fun getImagesFolder(): String{
        // Calls getBasePath first, which makes sure the parent directory exists.
        val direct = File(getBasePath()+"JalaunApp Images")
        if (!direct.exists()) {
            direct.mkdirs()
        }
        return getBasePath() + "JalaunApp Images/"
    }

    val uploadsFolder: String get() {
        val direct = File(getBasePath()+"JalaunApp Uploads")
        if (!direct.exists()) {
            direct.mkdirs()
        }
        return getBasePath() + "JalaunApp Uploads/"
    }

}
