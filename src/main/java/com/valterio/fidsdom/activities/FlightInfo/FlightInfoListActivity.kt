/*
 * Shows the flights of one type on one day, fetched over HTTP and bound to a RecyclerView.
 * onCreate fills a date field with today, labels four day chips from yesterday to two days ahead,
 * loads today's departures, and wires the chips and the arrival/departure toggle to reload. Each
 * reload goes through retrieveAll, which builds the request path from currentFlightType and the
 * date. Chip clicks also move the highlight through onClickFilterByDate.
 */
package com.valterio.fidsdom.activities.FlightInfo

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import com.valterio.fidsdom.R
import com.valterio.fidsdom.activities.BaseActivity
import com.valterio.fidsdom.adapters.FlightsAdapter
import com.valterio.fidsdom.utils.currentTime
import com.valterio.fidsdom.utils.isNetworkAvailable
import com.valterio.fidsdom.utils.setAsDate
import com.valterio.fidsdom.utils.showCantEstablishConnectionDialog
import com.valterio.fidsdom.utils.showConnectToInternetDialog
import com.valterio.fidsdom.utils.showNoDataFoundDialog
import com.github.thunder413.datetimeutils.DateTimeUtils
import kotlinx.android.synthetic.main.activity_flight_info_list.*

import java.util.Date
import java.util.concurrent.TimeUnit

class FlightInfoListActivity : BaseActivity() {
    /**
     * Either "dep" or "arr". It goes verbatim into the request path and is passed to
     * FlightsAdapter.
     */
    var currentFlightType = "dep"
    /**
     * Assigned in onCreate before any chip can be clicked. The !! there throws if the drawable
     * cannot be loaded.
     */
    lateinit var filterByDateActiveBG: Drawable
    /**
     * The path of the newest request; answers to older ones are dropped, so the list matches the
     * highlighted chip.
     */
    private var latestPath = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flight_info_list)

        // The field starts at today's date. Its callback parses the field's text back into a Date
        // and reloads with the current type, without changing which chip is highlighted.
        date.setText(DateTimeUtils.formatWithPattern(Date(), "yyyy-MM-dd"))
        date.setAsDate(this) {
            retrieveAll(currentFlightType, DateTimeUtils.formatDate(date.text.toString()))
        }

        // The chips cover yesterday through two days ahead, each offset by whole days in
        // milliseconds from currentTime. The labels put the day of month above the month
        // abbreviation.
        val date1Date = Date((currentTime - TimeUnit.DAYS.toMillis(1)))
        val date2Date = Date(currentTime)
        val date3Date = Date((currentTime + TimeUnit.DAYS.toMillis(1)))
        val date4Date = Date((currentTime + TimeUnit.DAYS.toMillis(2)))
        date1.text = DateTimeUtils.formatWithPattern(date1Date, "dd\nMMM")
        date2.text = DateTimeUtils.formatWithPattern(date2Date, "dd\nMMM")
        date3.text = DateTimeUtils.formatWithPattern(date3Date, "dd\nMMM")
        date4.text = DateTimeUtils.formatWithPattern(date4Date, "dd\nMMM")

        // The first load shows today's departures, matching the default type. No chip highlight is
        // set here.
        retrieveAll(currentFlightType, date2Date)

        date1.setOnClickListener { onClickFilterByDate(it, date1Date) }
        date2.setOnClickListener { onClickFilterByDate(it, date2Date) }
        date3.setOnClickListener { onClickFilterByDate(it, date3Date) }
        date4.setOnClickListener { onClickFilterByDate(it, date4Date) }

        val filterByTypeActiveBG = ResourcesCompat.getDrawable(resources, R.drawable.flight_filter_by_arr_dep_active_btn_bg, null)
        val filterByTypeBG = ResourcesCompat.getDrawable(resources, R.drawable.flight_filter_by_arr_dep_btn_bg, null)
        filterByDateActiveBG = ResourcesCompat.getDrawable(resources, R.drawable.flight_filter_by_date_active_bg, null)!!

        arrival.setOnClickListener {
            arrival.background = filterByTypeActiveBG
            departure.background = filterByTypeBG
            arrival.setTextColor(Color.WHITE)
            departure.setTextColor(Color.BLACK)
            // Changing the type reloads and highlights the today chip (date2), whichever chip was
            // active before. Pressing the type that is already active only restyles the buttons.
            if (currentFlightType != "arr") {
                currentFlightType = "arr"
                onClickFilterByDate(date2, date2Date)
            }
        }
        departure.setOnClickListener {
            departure.background = filterByTypeActiveBG
            arrival.background = filterByTypeBG
            departure.setTextColor(Color.WHITE)
            arrival.setTextColor(Color.BLACK)
            if (currentFlightType != "dep") {
                currentFlightType = "dep"
                onClickFilterByDate(date2, date2Date)
            }
        }
    }

    /**
     * Starts the reload first, then clears all four chips and highlights anchor. anchor must be a
     * TextView, or the cast throws.
     */
    private fun onClickFilterByDate(anchor: View, pickedDate: Date) {
        retrieveAll(currentFlightType, pickedDate)
        date1.setBackgroundResource(0)
        date1.setTextColor(Color.BLACK)
        date2.setBackgroundResource(0)
        date2.setTextColor(Color.BLACK)
        date3.setBackgroundResource(0)
        date3.setTextColor(Color.BLACK)
        date4.setBackgroundResource(0)
        date4.setTextColor(Color.BLACK)
        anchor.background = filterByDateActiveBG
        (anchor as TextView).setTextColor(ResourcesCompat.getColor(resources, R.color.colorAccentDark, null))
    }

    /**
     * Hides the list and shows the progress view until a 200 answer arrives. For type "arr" the
     * path is "/flights/arr/all/" followed by the date as year/month/day with slashes.
     */
    fun retrieveAll(type: String, date: Date) {
        recyclerView.visibility = View.GONE
        content_progress.visibility = View.VISIBLE
        val datePath = DateTimeUtils.formatWithPattern(date, "yyyy/MM/dd")
        val path = "/flights/$type/all/$datePath"
        latestPath = path
        httpGet(path).json { request, response, result ->
            if (path != latestPath) return@json
            // On 200 the body is read as a JSON array. An empty array still installs an empty
            // adapter and then shows the no-data dialog.
            if (response.statusCode == 200) {
                val jsonArray = result.get().array()
                recyclerView.layoutManager = LinearLayoutManager(this)
                recyclerView.adapter = FlightsAdapter(this, jsonArray, type)
                recyclerView.visibility = View.VISIBLE
                content_progress.visibility = View.GONE

                if (jsonArray.length() < 1) {
                    showNoDataFoundDialog(this)
                }
            } else {
                // For any other status the dialog depends on connectivity. The progress view stays
                // shown and the list stays hidden.
                if (isNetworkAvailable(this)) {
                    showCantEstablishConnectionDialog(this)
                } else {
                    showConnectToInternetDialog(this)
                }
            }
        }
    }
}
