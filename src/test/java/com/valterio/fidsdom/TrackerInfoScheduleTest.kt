package com.valterio.fidsdom

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.github.thunder413.datetimeutils.DateTimeUtils
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.valterio.fidsdom.activities.FlightInfo.FlightInfoActivity
import com.valterio.fidsdom.activities.FlightSchedule.FlightScheduleListActivity
import com.valterio.fidsdom.activities.FlightTracker.FlightTrackerListActivity
import com.valterio.fidsdom.adapters.FlightTrackerAdapter
import com.valterio.fidsdom.adapters.FlightsAdapter
import io.github.iamriajul.onlinespinner.OnlineSpinner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.Date

class TrackerInfoScheduleTest : AppTestBase() {
    /**
     * Today as a yyyyMMdd integer; multiplying it by 100 leaves room for the two-digit suffix, and
     * the result stays below Int.MAX_VALUE until the year 2147.
     */
    private val today = DateTimeUtils.formatWithPattern(Date(), "yyyyMMdd").toInt()

    @Test
    fun trackerListsTodaysFlightsInAlternatingColoursAndOpensARow() {
        val tracker = launch<FlightTrackerListActivity>()
        val list = tracker.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until position 1 has a bound holder, so the two rows read below exist.
        waitFor("the live list's rows") { list.findViewHolderForAdapterPosition(1) != null }
        val rows = (list.adapter as FlightTrackerAdapter).jsonArray
        assertTrue(rows.length() > 2)
        // Reads a row's background colour; it fails if that background is not a ColorDrawable.
        val colour = { i: Int -> (list.findViewHolderForAdapterPosition(i)!!.itemView.background as ColorDrawable).color }
        // Position 0 is green and position 1 is white, so the colours alternate starting with
        // green.
        assertEquals(listOf(Color.parseColor("#006A4E"), Color.WHITE), listOf(colour(0), colour(1)))

        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The tapped row must pass its flight_id as the "id" extra and its type as the "type"
        // extra.
        val info = launchNext(tracker) as FlightInfoActivity
        assertEquals(rows.getJSONObject(1).getInt("flight_id"), info.intent.getIntExtra("id", 0))
        assertEquals(rows.getJSONObject(1).getString("type"), info.intent.getStringExtra("type"))
        waitFor("the flight's title") { info.title == "Flight Info: " + rows.getJSONObject(1).getString("flight") }
    }

    /**
     * The Intent needs a context, so a tracker activity is set up first on each call; setup() then
     * creates, starts and resumes the info screen.
     */
    private fun openFlightInfo(id: Int, type: String): FlightInfoActivity {
        val intent = Intent(Robolectric.setupActivity(FlightTrackerListActivity::class.java), FlightInfoActivity::class.java)
        return Robolectric.buildActivity(FlightInfoActivity::class.java, intent.putExtra("id", id).putExtra("type", type)).setup().get()
    }

    /**
     * Inside this class, this name hides the standard library's mapOf.
     */
    private fun mapOf(info: FlightInfoActivity) = (info.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).map

    @Test
    fun flightInfoDrawsTheLiveFlightAfterThePaddedRetry() {
        val info = openFlightInfo(today * 100 + 1, "dep")
        waitFor("the route") { info.findViewById<View>(R.id.mapLoadingIndicator).visibility == View.GONE }
        assertEquals("Flight Info: NA7", info.title)
        assertEquals("Seaside", info.findViewById<TextView>(R.id.to_city).text.toString())
        val map = mapOf(info)
        // Three markers in this order: the plane, shown with its number padded from NA7 to NA007,
        // then departure, then arrival.
        assertEquals(listOf("NA007 on The Sky!", "Departure", "Arrival"), map.markers.map { it.options.title })
        val live = LatLng(23.10, 91.05)
        // The route is split at the live position into two lines: departure to plane and plane to
        // arrival.
        assertEquals(listOf(listOf(LatLng(23.84, 90.40), live), listOf(live, LatLng(22.25, 91.81))), map.polylines.map { it.options.points })
        // The camera is fitted to bounds, not centred on one point.
        assertNotNull(map.camera!!.bounds)
    }

    @Test
    fun flightInfoDrawsThePlannedRouteWhenNotInTheAirAndReportsUnknownIds() {
        val info = openFlightInfo(today * 100 + 4, "dep")
        waitFor("the planned route") { info.findViewById<View>(R.id.mapLoadingIndicator).visibility == View.GONE }
        val map = mapOf(info)
        // A flight on the ground gets no plane marker and one straight line between the airports.
        assertEquals(listOf("Departure", "Arrival"), map.markers.map { it.options.title })
        assertEquals(listOf(listOf(LatLng(23.84, 90.40), LatLng(23.18, 89.16))), map.polylines.map { it.options.points })

        openFlightInfo(today * 100 + 99, "dep")
        waitFor("the no-data dialog") { "No Data Found" in shownDialogTitles() }
    }

    /** Runs the main looper for two seconds, so that every late answer is handled. */
    private fun settle() = repeat(100) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

    @Test
    fun flightInfoOutlivesFailedAirportLookups() {
        val live = openFlightInfo(today * 100 + 3, "arr")
        waitFor("the live marker") { mapOf(live).markers.isNotEmpty() }
        // Lets any late airport answers arrive, so the check below sees the final markers: only
        // the plane's.
        settle()
        assertEquals(listOf("SW31 on The Sky!"), mapOf(live).markers.map { it.options.title })

        // Only the portal is out of reach (it bypasses the replacement server), so the card loads and
        // the planned route's airport lookups fail, whatever the timing of the answers.
        System.setProperty("http.nonProxyHosts", "portal.airinfo.example")
        // The finally block clears the property, so later tests reach the portal again.
        try {
            val planned = openFlightInfo(today * 100 + 4, "dep")
            waitFor("the flight's card") { planned.title == "Flight Info: NA15" }
            settle()
            // The screen keeps running and draws no markers when both airport lookups fail.
            assertTrue(mapOf(planned).markers.isEmpty())
        } finally {
            System.clearProperty("http.nonProxyHosts")
        }
    }

    @Test
    fun parseFlightNoPadsShortNumbersToThreeDigits() {
        // Id 0 only opens a screen on which parseFlightNo can be called.
        with(openFlightInfo(0, "dep")) {
            // Numbers with fewer than three digits are padded with zeros, and longer ones are kept
            // as they are: 7 becomes 007, 15 becomes 015, 120 and 1234 stay the same.
            assertEquals(listOf("NA007", "NA015", "NA120", "NA1234"), listOf("NA7", "NA15", "NA120", "NA1234").map { it.parseFlightNo().toString() })
        }
    }

    @Test
    fun scheduleSearchLoadsLocationsOnceAndListsEachPair() {
        val schedule = launch<FlightScheduleListActivity>()
        val origin = schedule.findViewById<OnlineSpinner>(R.id.origin_station_id)
        val destination = schedule.findViewById<OnlineSpinner>(R.id.destination_id)
        val list = schedule.findViewById<RecyclerView>(R.id.recyclerView)
        schedule.findViewById<View>(R.id.date).performClick()
        val now = Calendar.getInstance()
        // Picks today's date; Calendar.MONTH counts from zero.
        pickDate(schedule, "App-DatePicker", now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))
        waitFor("the first search") { list.adapter != null && list.visibility == View.VISIBLE }
        // The spinners first select origin id 1 and destination id 4.
        assertEquals(listOf(1L, 4L), listOf(origin.selectedItemId, destination.selectedItemId))
        // Each spinner counts one load, so 2 means each spinner's locations were fetched only
        // once.
        assertEquals(2, schedule.fieldsLoaded)
        val rows = (list.adapter as FlightsAdapter).jsonArray
        assertEquals(listOf("NA15"), (0 until rows.length()).map { rows.getJSONObject(it).getString("flight") })

        destination.setSelection(4)
        waitFor("the empty search") { schedule.findViewById<View>(R.id.noDataFoundText).visibility == View.VISIBLE }
        // Position 4 gives id 5, so in this data each id is its position plus one.
        assertEquals(5L, destination.selectedItemId)
        assertTrue("No Data Found" in shownDialogTitles())
    }
}
