/*
 * Displays international flights for one date and one direction, fetched over HTTP and shown in a
 * RecyclerView through FlightsAdapter. The direction is held in currentFlightType, either "dep" or
 * "arr". Dates can be chosen from four tabs running from yesterday to two days ahead, or from a
 * date field. Each of these paths calls retrieveAll, and switching direction reloads the list on
 * today's tab. retrieveAll records each new request in latestRequest, and its callback drops any
 * response that is not the newest.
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
import com.github.kittinunf.fuel.core.Request
import com.github.thunder413.datetimeutils.DateTimeUtils
import kotlinx.android.synthetic.main.activity_flight_info_list.*
import java.util.Date
import java.util.concurrent.TimeUnit

class FlightInfoIntListActivity : BaseActivity() {

    /**
     * Must be set before onClickFilterByDate runs. onCreate assigns it before any tab can be
     * clicked.
     */
    lateinit var filterByDateActiveBG: Drawable

    /**
     * Used directly as a path segment in the request URL, so only "dep" or "arr" are written to
     * it.
     */
    var currentFlightType = "dep"

    /**
     * The newest request; answers to older ones are dropped, so the list matches the highlighted tab.
     */
    private var latestRequest: Request? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flight_info_list)

        // The date field starts at today in yyyy-MM-dd. The setAsDate callback parses this text
        // back with DateTimeUtils.formatDate, so the text must stay in a form that call can read.
        date.setText(DateTimeUtils.formatWithPattern(Date(), "yyyy-MM-dd"))

        date.setAsDate(this) { retrieveAll(currentFlightType, DateTimeUtils.formatDate(date.text.toString())) }

        // Offsets from currentTime of -1, 0, +1 and +2 days. They are computed once, so the tab
        // labels and the dates captured by the click lambdas stay fixed while the activity lives.
        val d1 = Date(currentTime - TimeUnit.DAYS.toMillis(1))
        val d2 = Date(currentTime)
        val d3 = Date(currentTime + TimeUnit.DAYS.toMillis(1))
        val d4 = Date(currentTime + TimeUnit.DAYS.toMillis(2))

        // The pattern puts the two-digit day on the first line and the locale's short month name
        // below it.
        date1.text = DateTimeUtils.formatWithPattern(d1, "dd\nMMM")
        date2.text = DateTimeUtils.formatWithPattern(d2, "dd\nMMM")
        date3.text = DateTimeUtils.formatWithPattern(d3, "dd\nMMM")
        date4.text = DateTimeUtils.formatWithPattern(d4, "dd\nMMM")

        // The initial load is today's flights in the default "dep" direction.
        retrieveAll(currentFlightType, d2)

        date1.setOnClickListener { onClickFilterByDate(it, d1) }
        date2.setOnClickListener { onClickFilterByDate(it, d2) }
        date3.setOnClickListener { onClickFilterByDate(it, d3) }
        date4.setOnClickListener { onClickFilterByDate(it, d4) }

        val filterByTypeActiveBG = ResourcesCompat.getDrawable(resources, R.drawable.flight_filter_by_arr_dep_active_btn_bg, null)
        val filterByTypeBG = ResourcesCompat.getDrawable(resources, R.drawable.flight_filter_by_arr_dep_btn_bg, null)

        filterByDateActiveBG = ResourcesCompat.getDrawable(resources, R.drawable.flight_filter_by_date_active_bg, null)!!

        arrival.setOnClickListener {
            arrival.background = filterByTypeActiveBG
            departure.background = filterByTypeBG
            arrival.setTextColor(Color.WHITE)
            departure.setTextColor(Color.BLACK)

            // Tapping the already active direction only restyles the buttons and sends no new
            // request.
            if (currentFlightType != "arr") {
                currentFlightType = "arr"
                // Changing direction resets the view to today's tab rather than the date that was
                // selected before.
                onClickFilterByDate(date2, d2)
            }

        }

        departure.setOnClickListener {
            departure.background = filterByTypeActiveBG
            arrival.background = filterByTypeBG
            departure.setTextColor(Color.WHITE)
            arrival.setTextColor(Color.BLACK)

            if (currentFlightType != "dep") {
                currentFlightType = "dep"
                onClickFilterByDate(date2, d2)
            }

        }

    }

    /**
     * Starts the load first, then clears all four tabs to no background and black text, and
     * highlights only the tapped one. The view is cast to TextView, so callers must pass one of
     * the date tabs.
     */
    private fun onClickFilterByDate(view: View, date: Date) {
        retrieveAll(currentFlightType, date)

        date1.setBackgroundResource(0)
        date1.setTextColor(Color.BLACK)

        date2.setBackgroundResource(0)
        date2.setTextColor(Color.BLACK)

        date3.setBackgroundResource(0)
        date3.setTextColor(Color.BLACK)

        date4.setBackgroundResource(0)
        date4.setTextColor(Color.BLACK)

        view.background = filterByDateActiveBG
        (view as TextView).setTextColor(ResourcesCompat.getColor(resources, R.color.colorAccentDark, null))
    }

    fun retrieveAll(type: String, date: Date) {
        recyclerView.visibility = View.GONE
        content_progress.visibility = View.VISIBLE

        // The path is built as /flights/<type>/all/int/ followed by the date formatted as
        // yyyy/MM/dd.
        val http = httpGet("/flights/$type/all/int/" + DateTimeUtils.formatWithPattern(date, "yyyy/MM/dd"))

        // This must be assigned before the callback can run, so that the identity check inside it
        // sees the newest request.
        latestRequest = http
        http.json { request, response, result ->
            if (http !== latestRequest) return@json
            // Only status 200 counts as success, and its body is read as a JSON array.
            if (response.statusCode == 200) {
                val flights = result.get().array()

                recyclerView.layoutManager = LinearLayoutManager(this)
                recyclerView.adapter = FlightsAdapter(this, flights, type)
                recyclerView.visibility = View.VISIBLE
                content_progress.visibility = View.GONE

                // An empty array still shows the empty list, and then adds the no-data dialog on
                // top of it.
                if (flights.length() < 1) {
                    showNoDataFoundDialog(this)
                }

            } else {
                // Any status other than 200 picks its dialog by connectivity alone: the
                // can't-connect dialog when a network is available, and the connect-to-internet
                // dialog otherwise.
                if (isNetworkAvailable(this)) {
                    showCantEstablishConnectionDialog(this)
                } else {
                    showConnectToInternetDialog(this)
                }
            }
        }
    }

}
