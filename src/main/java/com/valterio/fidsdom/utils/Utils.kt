/*
 * Small helpers used across the app: View visibility shortcuts, JSON reads that return a default
 * instead of throwing, text checks, a connectivity check, alert dialogs with a single OK button,
 * and a way to turn an EditText into a date field. The functions do not depend on one another,
 * except that the two connection dialogs both go through showDialog with their own fixed title and
 * message.
 */
package com.valterio.fidsdom.utils

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.support.v7.app.AlertDialog
import android.util.Patterns
import android.view.View
import android.widget.EditText
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import org.json.JSONObject
import java.util.Calendar

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

// WE: without exception; an absent or null key gives the default instead of throwing
fun getIntWE(obj: JSONObject, key: String, default: Int = 0): Int = obj.optInt(key, default)

/**
 * isNull is true both for a missing key and for a JSON null, so either one gives default. Any
 * other value goes through getString.
 */
fun JSONObject.getStringWE(key: String, default: String = ""): String = if (isNull(key)) default else getString(key)

/**
 * Null or blank text is rejected first, so the matcher only ever sees non-blank text. The text is
 * matched untrimmed.
 */
fun isEmail(text: String?): Boolean = !isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches()

/**
 * Text made only of whitespace counts as empty.
 */
fun isEmpty(text: String?): Boolean = text == null || text.trim().isEmpty()

/**
 * Returns the same fixed text whatever context is passed in.
 */
fun getNoInternetText(context: Context): String = "No internet connection or the server can't be reached."

/**
 * True only when there is an active network and it reports itself connected. A null active network
 * gives false.
 */
fun isNetworkAvailable(context: Context): Boolean {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return manager.activeNetworkInfo?.isConnected == true
}

fun showDialog(context: Context, title: String, text: String) {
    AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(text)
        .setPositiveButton("OK") { dialog, _ -> DismissDialogAction(dialog) }
        .show()
}

fun showNoDataFoundDialog(context: Context) {
    AlertDialog.Builder(context)
        .setTitle("No Data Found")
        .setMessage("No data has been found.")
        .setPositiveButton("OK", NoDataFoundClickListener)
        .show()
}

fun showCantEstablishConnectionDialog(context: Context) {
    showDialog(context, "Connection Failed", "Can't establish a connection with the server. Please try again later.")
}

fun showConnectToInternetDialog(context: Context) {
    showDialog(context, "No Internet", "Please connect to the internet and try again.")
}

val currentTime: Long
    get() = System.currentTimeMillis()

// Makes the field a date field: a tap (or gaining focus) opens a date picker, the picked date is
// written as yyyy-MM-dd, then the callback runs.
fun EditText.setAsDate(activity: Activity, callback: () -> Unit = SetAsDateNoOp) {
    onFocusChangeListener = SetAsDateFocusListener
    setOnClickListener {
        val now = Calendar.getInstance()
        // The picker opens on today's date.
        DatePickerDialog.newInstance({ _, year, month, day ->
            setText(String.format("%04d-%02d-%02d", year, month + 1, day))
            callback()
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))
            .show(activity.fragmentManager, "App-DatePicker")
    }
}
