// Stand-in for the DateTimeUtils library (not served by any registry): the two calls the app makes,
// formatting a Date with a pattern and parsing "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" text back to a Date.
package com.github.thunder413.datetimeutils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateTimeUtils {
    @JvmStatic
    fun formatWithPattern(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    @JvmStatic
    fun formatDate(date: String): Date {
        for (pattern in listOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")) {
            try {
                return SimpleDateFormat(pattern, Locale.getDefault()).apply { isLenient = false }.parse(date)!!
            } catch (e: ParseException) {
            }
        }
        throw IllegalArgumentException("Not a date: $date")
    }
}
