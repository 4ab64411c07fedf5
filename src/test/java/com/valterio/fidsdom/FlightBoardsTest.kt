/*
 * Drives the domestic and international flight boards against the stub server and checks which
 * rows they list. It covers switching between departures and arrivals, the date tabs, the picked
 * date, and the dialogs shown when a load finds nothing or fails. A helper binds single rows
 * straight through FlightsAdapter to check how seat status, remarks and status colour are shown.
 */
package com.valterio.fidsdom

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.github.thunder413.datetimeutils.DateTimeUtils
import com.valterio.fidsdom.activities.FlightInfo.FlightInfoIntListActivity
import com.valterio.fidsdom.activities.FlightInfo.FlightInfoListActivity
import com.valterio.fidsdom.activities.FlightTracker.FlightTrackerListActivity
import com.valterio.fidsdom.adapters.FlightsAdapter
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date
import java.util.concurrent.TimeUnit

class FlightBoardsTest : AppTestBase() {
    /**
     * Formats today, moved by offset whole days, as yyyy-MM-dd, the form that each row's date
     * field is compared with. day(1) is tomorrow.
     */
    private fun day(offset: Int = 0) =
        DateTimeUtils.formatWithPattern(Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(offset.toLong())), "yyyy-MM-dd")

    private fun rows(activity: Activity): List<JSONObject>? {
        // Gives null while the list has no FlightsAdapter yet, so callers can keep waiting instead
        // of failing.
        val rows = (activity.findViewById<RecyclerView>(R.id.recyclerView).adapter as FlightsAdapter?)?.jsonArray ?: return null
        return (0 until rows.length()).map { rows.getJSONObject(it) }
    }

    /** Waits until the board lists flights of type on date, and only those. */
    private fun awaitBoard(activity: Activity, type: String, date: String) {
        // An empty board, or any row with another date or type, keeps the wait going. This way a
        // stale list from the previous tab or date is never taken for the new one.
        waitFor("$type flights of $date") {
            rows(activity)?.let { it.isNotEmpty() && it.all { row -> row.getString("date") == date && row.getString("type") == type } } == true
        }
    }

    @Test
    fun domesticBoardLoadsDaysTypesAndPickedDates() {
        val board = launch<FlightInfoListActivity>()
        awaitBoard(board, "dep", day())
        // NA401 is the flight that the international board lists, so the domestic board must leave
        // it out.
        assertTrue(rows(board)!!.none { it.getString("flight") == "NA401" })
        // The logo shows up after the rows are bound, so its drawable is waited for rather than
        // checked at once.
        waitFor("the first row's logo") {
            board.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)
                ?.itemView?.findViewById<ImageView>(R.id.airLogo)?.drawable != null
        }

        board.findViewById<View>(R.id.arrival).performClick()
        awaitBoard(board, "arr", day())
        // The chosen tab's text turns white and the other tab's text turns black.
        assertEquals(Color.WHITE, board.findViewById<TextView>(R.id.arrival).currentTextColor)
        assertEquals(Color.BLACK, board.findViewById<TextView>(R.id.departure).currentTextColor)

        // date3 is expected to select tomorrow. It takes the shared active background and date2
        // loses its background.
        board.findViewById<View>(R.id.date3).performClick()
        awaitBoard(board, "arr", day(1))
        assertSame(board.filterByDateActiveBG, board.findViewById<View>(R.id.date3).background)
        assertNull(board.findViewById<View>(R.id.date2).background)

        board.findViewById<View>(R.id.date).performClick()
        // The month is 0-based here, so 0 is January and the field shows it as 01.
        pickDate(board, "App-DatePicker", 2026, 0, 15)
        assertEquals("2026-01-15", board.findViewById<TextView>(R.id.date).text.toString())
        awaitBoard(board, "arr", "2026-01-15")

        board.findViewById<View>(R.id.date).performClick()
        // Month 5 is June. The stub is expected to have no flights on that day, which brings up
        // the No Data Found dialog.
        pickDate(board, "App-DatePicker", 2019, 5, 1)
        waitFor("the no-data dialog") { "No Data Found" in shownDialogTitles() }
    }

    @Test
    fun internationalBoardListsOnlyInternationalFlights() {
        val board = launch<FlightInfoIntListActivity>()
        awaitBoard(board, "dep", day())
        assertEquals(listOf("NA401"), rows(board)!!.map { it.getString("flight") })
        board.findViewById<View>(R.id.arrival).performClick()
        awaitBoard(board, "arr", day())
        assertEquals(listOf("SW502"), rows(board)!!.map { it.getString("flight") })
    }

    @Test
    fun failedLoadShowsTheDialogThatTheNetworkStateCalls() {
        // With the proxy on a closed port, every request fails. The first launch still has a
        // network, so it shows Connection Failed. After the active network is removed, the tracker
        // shows No Internet instead.
        StubServer.down {
            launch<FlightInfoListActivity>()
            waitFor("the connection dialog") { "Connection Failed" in shownDialogTitles() }
            val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            shadowOf(connectivity).setActiveNetworkInfo(null)
            launch<FlightTrackerListActivity>()
            waitFor("the no-internet dialog") { "No Internet" in shownDialogTitles() }
        }
    }

    /**
     * Binds one row built here directly through a FlightsAdapter, with no server involved. Keys
     * named in without are removed from the row first, to exercise missing fields.
     */
    private fun bindRow(type: String, seatStatus: String, remarks: String, vararg without: String): View {
        val row = JSONObject(
            mapOf("time" to "07:30", "flight_no" to "NA7", "air_logo" to "north-air.png", "from" to "QNP", "to" to "QSE",
                "status" to "Delayed", "status_color" to "#C62828", "seat_status" to seatStatus, "seat_status_color" to "bad",
                "remarks" to remarks)
        )
        without.forEach { row.remove(it) }
        val adapter = FlightsAdapter(launch<FlightInfoListActivity>(), JSONArray().put(row), type)
        val holder = adapter.onCreateViewHolder(FrameLayout(adapter.context), 0)
        adapter.onBindViewHolder(holder, 0)
        return holder.itemView
    }

    @Test
    fun rowsStepSeatStatusSizeHideItForArrivalsAndDropEmptyRemarks() {
        // Each pair is a seat-status length and the text size expected in sp. The pairs 20/21 and
        // 60/61 show where the size steps down.
        for ((length, size) in listOf(20 to 10f, 21 to 9f, 45 to 7f, 60 to 6f, 61 to 5f)) {
            val row = bindRow("dep", "x".repeat(length), "")
            // textSize is in pixels, so dividing by scaledDensity gives sp.
            assertEquals(size, row.findViewById<TextView>(R.id.seat_status).textSize / row.resources.displayMetrics.scaledDensity, 0.01f)
            assertEquals(View.VISIBLE, row.findViewById<View>(R.id.seat_status).visibility)
            // Empty remarks hide the remarks view entirely.
            assertEquals(View.GONE, row.findViewById<View>(R.id.remarks).visibility)
        }
        val arrival = bindRow("arr", "Seats available", "Belt 2")
        // Arrival rows keep the seat status's space but hide it: INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, arrival.findViewById<View>(R.id.seat_status).visibility)
        assertEquals(View.VISIBLE, arrival.findViewById<View>(R.id.remarks).visibility)
        assertEquals(Color.parseColor("#C62828"), (arrival.findViewById<View>(R.id.status).background as ColorDrawable).color)
        // Without status_color, the status background falls back to black.
        val uncoloured = bindRow("dep", "Seats available", "", "status_color", "seat_status_color")
        assertEquals(Color.BLACK, (uncoloured.findViewById<View>(R.id.status).background as ColorDrawable).color)
    }
}
