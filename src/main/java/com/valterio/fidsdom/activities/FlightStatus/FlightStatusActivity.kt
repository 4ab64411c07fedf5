/*
 * Shows live status cards for one saved departure flight and one saved arrival flight, and lets
 * the user pick a departure from a dated list. The pick flow opens a date picker, then a
 * full-screen dialog whose list is fetched from the minimal departures endpoint. Dismissing that
 * dialog calls reloadFlightStatusNotification, which rereads the saved flight ids from prefs. For
 * each non-zero id it fetches the flight details into that flight's card, then chains a second
 * request for the flight's notifications. Both flights are requested independently and share one
 * progress bar and blur overlay.
 */
package com.valterio.fidsdom.activities.FlightStatus

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.valterio.fidsdom.R
import com.valterio.fidsdom.activities.BaseActivity
import com.valterio.fidsdom.adapters.DialogFlightsAdapter
import com.valterio.fidsdom.adapters.FlightNotificationAdapter
import com.valterio.fidsdom.utils.gone
import com.valterio.fidsdom.utils.invisible
import com.valterio.fidsdom.utils.isNetworkAvailable
import com.valterio.fidsdom.utils.showCantEstablishConnectionDialog
import com.valterio.fidsdom.utils.showConnectToInternetDialog
import com.valterio.fidsdom.utils.showNoDataFoundDialog
import com.valterio.fidsdom.utils.visible
import com.github.kittinunf.fuel.json.responseJson
import com.github.kittinunf.fuel.httpGet
import com.squareup.picasso.Picasso
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import me.zhanghai.android.materialprogressbar.MaterialProgressBar

import org.json.JSONObject

class FlightStatusActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flight_status)

        val chooseFlightDepBtn = findViewById<Button>(R.id.chooseFlightDep)
        // Each click builds a fresh dialog view, so no list or adapter carries over from a
        // previous pick.
        chooseFlightDepBtn.setOnClickListener {
            val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_choose_flight, null)
            // Starts in the loading state: the spinner shows until a date is picked and the list
            // request returns.
            dialogView.findViewById<ProgressBar>(R.id.content_progress).visible()
            dialogView.findViewById<RecyclerView>(R.id.recyclerView).gone()
            dialogView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
            val dialog: Dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Not cancelable, so the dialog closes only through the cancel button or through
            // whatever the adapter does with the dialog it receives.
            dialog.setCancelable(false)
            dialog.setContentView(dialogView)
            dialog.window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialogView.findViewById<Button>(R.id.cancel).setOnClickListener {
                // cancel also dismisses the dialog, so the dismiss listener below refreshes the
                // status cards even when nothing was picked.
                dialog.cancel()
            }
            val monthOfYear = 1
            // The flight list dialog is shown only once a date is set; if the picker is closed
            // without a date, the dialog is never shown.
            DatePickerDialog.newInstance({ _, year, mnt, day ->

                dialog.show()
                // The picker reports months zero-based
                val mnt = mnt + 1
                // After the shift, a picker month of 0 becomes the path segment 1.
                val url = "$apiRoot/flight/minimal/dep/all/$monthOfYear/$year/$mnt/$day"
                url.httpGet().responseJson { request, response, result ->
                    when (response.statusCode) {
                        200 -> {
                            val resp = result.get().array()
                            // The adapter receives the dialog and prefs along with the rows; the
                            // activity itself only reads the selection keys and never writes them.
                            dialogView.findViewById<RecyclerView>(R.id.recyclerView).adapter = DialogFlightsAdapter(this, "dep", resp, dialog, prefs)
                            dialogView.findViewById<ProgressBar>(R.id.content_progress).gone()
                            dialogView.findViewById<RecyclerView>(R.id.recyclerView).visible()
                            if (resp.length() < 1) {
                                showNoDataFoundDialog(this)
                            }
                        }

                        else -> {
                            // Any non-200 status, including 404, is reported as a connection
                            // problem, worded by whether a network is currently available.
                            if (isNetworkAvailable(this)) {
                                showCantEstablishConnectionDialog(this)
                            } else
                                showConnectToInternetDialog(this)
                        }
                    }


                }
            }).show(fragmentManager, "FlightStatus")

            // Registered after the picker is shown but before the dialog can be, so every later
            // dismissal of this dialog refreshes the cards.
            dialog.setOnDismissListener {
                reloadFlightStatusNotification()
            }
        }
        // Fills the cards once on launch from whatever ids are already saved.
        reloadFlightStatusNotification()
    }

    /**
     * Rebuilds both status cards from the ids saved under SELECTED_FLIGHT_DEP and
     * SELECTED_FLIGHT_ARR, where 0 means that none is saved. The loader and blur are hidden in
     * three cases: both ids are 0, a notification request returns 200, or a 404 leaves both cards
     * gone. Other failure paths show a dialog and leave the loader up. Because the two flight
     * requests run independently, the first notification list to arrive hides the shared loader.
     */
    fun reloadFlightStatusNotification() {
        val depFlightNo = prefs.getInt("SELECTED_FLIGHT_DEP", 0)
        val arrFlightNo = prefs.getInt("SELECTED_FLIGHT_ARR", 0)
        findViewById<MaterialProgressBar>(R.id.progressBar).visible()
        findViewById<View>(R.id.loadingBlur).visible()
        findViewById<CardView>(R.id.not_found_cardView).gone()
        // With nothing saved, show the not-found card and clear the loader at once; the two
        // branches below then just hide both cards.
        if (depFlightNo == 0 && arrFlightNo == 0) {
            findViewById<CardView>(R.id.not_found_cardView).visible()
            findViewById<MaterialProgressBar>(R.id.progressBar).invisible()
            findViewById<View>(R.id.loadingBlur).gone()
        }

        if (depFlightNo != 0) {
            findViewById<CardView>(R.id.dep_cardView).visible()
            // Flight details come first; the notification request is chained inside the success
            // branch, so it runs only for a flight the server knows.
            val url = "$apiRoot/flight/dep/$depFlightNo"
            url.httpGet().responseJson { _, response, result ->
                when (response.statusCode) {
                    200 -> {
                        val flightInfo = result.get().obj()
                        val flightNumber = flightInfo.getString("flight")
                        findViewById<TextView>(R.id.dep_from).text = flightInfo.getString("from")
                        findViewById<TextView>(R.id.dep_from_city).text = flightInfo.getString("from_city")
                        findViewById<TextView>(R.id.dep_to).text = flightInfo.getString("to")
                        findViewById<TextView>(R.id.dep_to_city).text = flightInfo.getString("to_city")
                        findViewById<TextView>(R.id.dep_date).text = flightInfo.getString("date")
                        findViewById<TextView>(R.id.dep_time).text = flightInfo.getString("time")
                        findViewById<TextView>(R.id.dep_flight).text = flightNumber
                        findViewById<TextView>(R.id.dep_terminal).text = flightInfo.getString("terminal")
                        findViewById<TextView>(R.id.dep_status).text = flightInfo.getString("status")
                        // Color.parseColor accepts forms such as #RRGGBB and throws
                        // IllegalArgumentException for anything it cannot parse.
                        findViewById<TextView>(R.id.dep_status).setBackgroundColor(Color.parseColor(flightInfo.getString("status_color")))
                        // Row and gate are written only when present, so a null value leaves
                        // whatever text the view already held.
                        if (!flightInfo.isNull("row"))
                            findViewById<TextView>(R.id.dep_row).text = flightInfo.getString("row")
                        if (!flightInfo.isNull("gate"))
                            findViewById<TextView>(R.id.dep_gate).text = flightInfo.getString("gate")
                        Picasso.get().load("http://flights.example/uploads/carriers/" + flightInfo.getString("logo")).into(findViewById<ImageView>(R.id.dep_logo))

                        //Flight PreDefined Notifications
                        val url = "$apiRoot/flight-notification/$depFlightNo"
                        url.httpGet().responseJson { _, response2, result2 ->
                            when (response2.statusCode) {
                                200 -> {
                                    findViewById<MaterialProgressBar>(R.id.progressBar).invisible()
                                    findViewById<View>(R.id.loadingBlur).gone()
                                    val resp = result2.get().array()
                                    // An empty list gets one placeholder entry, so the adapter
                                    // shows a message instead of a blank list; org.json accepts
                                    // the single-quoted keys in this literal.
                                    if (1 > resp.length()) {
                                        resp.put(JSONObject("{'notification':'No Notification has been found!', 'time':''}"))
                                    }
                                    findViewById<RecyclerView>(R.id.dep_recyclerView).layoutManager = LinearLayoutManager(this)
                                    findViewById<RecyclerView>(R.id.dep_recyclerView).adapter = FlightNotificationAdapter(this, resp)
                                }
                                // A 404 here only shows a dialog; the flight card stays visible
                                // with its details and the loader stays up.
                                404 -> showNoDataFoundDialog(this)
                                else -> showCantEstablishConnectionDialog(this)
                            }
                        }
                    }
                    // The server does not know this flight id, so its card is removed; the loader
                    // is cleared only if the other card is gone too.
                    404 -> {
                        findViewById<CardView>(R.id.dep_cardView).gone()

                        // When no arrival id is saved, this check already sees the arrival card
                        // gone, because the else branch further down runs synchronously before any
                        // response callback.
                        if (findViewById<CardView>(R.id.arr_cardView).visibility == View.GONE && findViewById<CardView>(R.id.dep_cardView).visibility == View.GONE) {
                            findViewById<MaterialProgressBar>(R.id.progressBar).invisible()
                            findViewById<View>(R.id.loadingBlur).gone()
                        }
                    }
                    else -> showCantEstablishConnectionDialog(this)
                }
            }
        } else {
            // No departure is saved, so its card is hidden here; this lets the both-gone check in
            // the arrival 404 branch succeed.
            findViewById<CardView>(R.id.dep_cardView).gone()
        }

        // Mirrors the departure branch, using the arr_ views and the arrival endpoint.
        if (arrFlightNo != 0) {
            findViewById<CardView>(R.id.arr_cardView).visible()
            val url = "$apiRoot/flight/arr/$arrFlightNo"
            url.httpGet().responseJson { _, response, result ->
                when (response.statusCode) {
                    200 -> {
                        val flightInfo = result.get().obj()
                        val flightNumber = flightInfo.getString("flight")
                        findViewById<TextView>(R.id.arr_from).text = flightInfo.getString("from")
                        findViewById<TextView>(R.id.arr_from_city).text = flightInfo.getString("from_city")
                        findViewById<TextView>(R.id.arr_to).text = flightInfo.getString("to")
                        findViewById<TextView>(R.id.arr_to_city).text = flightInfo.getString("to_city")
                        findViewById<TextView>(R.id.arr_date).text = flightInfo.getString("date")
                        findViewById<TextView>(R.id.arr_time).text = flightInfo.getString("time")
                        findViewById<TextView>(R.id.arr_flight).text = flightNumber
                        findViewById<TextView>(R.id.arr_terminal).text = flightInfo.getString("terminal")
                        findViewById<TextView>(R.id.arr_status).text = flightInfo.getString("status")
                        findViewById<TextView>(R.id.arr_status).setBackgroundColor(Color.parseColor(flightInfo.getString("status_color")))
                        if (!flightInfo.isNull("row"))
                            findViewById<TextView>(R.id.arr_row).text = flightInfo.getString("row")
                        if (!flightInfo.isNull("gate"))
                            findViewById<TextView>(R.id.arr_gate).text = flightInfo.getString("gate")

                        Picasso.get().load("http://flights.example/uploads/carriers/" + flightInfo.getString("logo")).into(findViewById<ImageView>(R.id.arr_logo))

                        val url = "$apiRoot/flight-notification/$arrFlightNo"
                        url.httpGet().responseJson { _, response2, result2 ->
                            when (response2.statusCode) {
                                200 -> {
                                    findViewById<MaterialProgressBar>(R.id.progressBar).invisible()
                                    findViewById<View>(R.id.loadingBlur).gone()
                                    val resp = result2.get().array()
                                    if (1 > resp.length()) {
                                        resp.put(JSONObject("{'notification':'No Notification has been found!', 'time':''}"))
                                    }
                                    findViewById<RecyclerView>(R.id.arr_recyclerView).layoutManager = LinearLayoutManager(this)
                                    findViewById<RecyclerView>(R.id.arr_recyclerView).adapter = FlightNotificationAdapter(this, resp)
                                }
                                404 -> showNoDataFoundDialog(this)
                                else -> showCantEstablishConnectionDialog(this)
                            }
                        }
                    }
                    404 -> {
                        findViewById<CardView>(R.id.arr_cardView).gone()

                        // This is the same both-gone check as on the departure side; when both
                        // flights are unknown, whichever 404 arrives second clears the loader.
                        if (findViewById<CardView>(R.id.arr_cardView).visibility == View.GONE && findViewById<CardView>(R.id.dep_cardView).visibility == View.GONE) {
                            findViewById<MaterialProgressBar>(R.id.progressBar).invisible()
                            findViewById<View>(R.id.loadingBlur).gone()
                        }
                    }
                    else -> showCantEstablishConnectionDialog(this)
                }
            }
        } else {
            // Hidden here so that a departure 404 can find both cards gone.
            findViewById<CardView>(R.id.arr_cardView).gone()
        }

    }
}


/**
 * Base URL for every request in this activity; as a top-level public const it is visible to other
 * files as well.
 */
const val apiRoot = "https://flights.example/api"
