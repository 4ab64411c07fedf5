/*
 * Checks the flight status screen. It covers choosing a departure through the date picker and the
 * flight chooser, showing a stored arrival, hiding the cards whose stored ids the server does not
 * know, which prefs key the chooser writes, and the combined date-and-time field. Stored flight
 * ids are built from today's date, so the tests line up with the stub server's current-day data.
 */
package com.valterio.fidsdom

import android.app.Dialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.github.thunder413.datetimeutils.DateTimeUtils
import com.valterio.fidsdom.activities.FlightStatus.FlightStatusActivity
import com.valterio.fidsdom.activities.MainActivity
import com.valterio.fidsdom.adapters.DialogFlightsAdapter
import com.valterio.fidsdom.utils.DateTimeClickListener
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import com.wdullaer.materialdatetimepicker.time.Timepoint
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import java.util.Date

class FlightStatusTest : AppTestBase() {
    /**
     * Today as a yyyyMMdd integer. Stored ids in these tests are this number times 100 plus a
     * small index, such as 1, 3, 98 or 99.
     */
    private val today = DateTimeUtils.formatWithPattern(Date(), "yyyyMMdd").toInt()

    private fun FlightStatusActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun FlightStatusActivity.shown(id: Int) = findViewById<View>(id).visibility

    private fun notifications(status: FlightStatusActivity, list: Int): List<String> {
        val rows = status.findViewById<RecyclerView>(list)
        // Waits until the adapter exists and its first row is laid out. The placeholder row also
        // counts, so a list with no notifications still ends the wait.
        waitFor("the notifications") { rows.adapter != null && rows.findViewHolderForAdapterPosition(0) != null }
        // Reads every row through its view holder, so every row must be laid out.
        return (0 until rows.adapter!!.itemCount).map { rows.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.notification).text.toString() }
    }

    @Test
    fun choosingAFlightStoresItAndShowsItsCardAndNotifications() {
        val status = launch<FlightStatusActivity>()
        // Before any flight is chosen, the not-found card shows and both the overlay and the
        // spinner are hidden.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.INVISIBLE), listOf(R.id.not_found_cardView, R.id.loadingBlur, R.id.progressBar).map { status.shown(it) })

        status.findViewById<View>(R.id.chooseFlightDep).performClick()
        val now = Calendar.getInstance()
        // The chooser's date picker is tagged FlightStatus, not App-DatePicker as with setAsDate.
        pickDate(status, "FlightStatus", now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))
        // The chooser is found among all shown dialogs by its cancel view.
        val chooser = ShadowDialog.getShownDialogs().first { it.findViewById<View>(R.id.cancel) != null }
        val list = chooser.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the day's departures") { list.findViewHolderForAdapterPosition(0) != null }
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("NA7", first.findViewById<TextView>(R.id.flight_no).text.toString())
        // The date column joins the flight's date and time with " at ".
        assertEquals(DateTimeUtils.formatWithPattern(Date(), "yyyy-MM-dd") + " at 07:30", first.findViewById<TextView>(R.id.datetime).text.toString())

        first.findViewById<View>(R.id.choose).performClick()
        // The stored value is today's yyyyMMdd times 100 plus 1, so NA7's id is expected to be
        // that number.
        assertEquals(today * 100 + 1, prefs().getInt("SELECTED_FLIGHT_DEP", 0))
        assertEquals("Flight Chosen Successfully.", ShadowToast.getTextOfLatestToast())
        // Choosing closes the chooser, shows a toast, and fills the card and the notifications in
        // the same screen.
        assertEquals(false, chooser.isShowing)
        assertEquals(listOf("Check-in opens at 05:30 at row A.", "Boarding starts at 07:00 from gate 3."), notifications(status, R.id.dep_recyclerView))
        assertEquals(listOf("NA7", "QNP", "Seaside", "T1", "On Time", "A", "3"),
            listOf(R.id.dep_flight, R.id.dep_from, R.id.dep_to_city, R.id.dep_terminal, R.id.dep_status, R.id.dep_row, R.id.dep_gate).map { status.text(it) })
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.not_found_cardView, R.id.loadingBlur).map { status.shown(it) })
    }

    @Test
    fun storedArrivalShowsWithThePlaceholderRowAndUnknownIdsHideTheirCard() {
        // Index 3 is expected to be a known arrival and 99 an id the server does not know, so the
        // departure card hides.
        prefs().edit().putInt("SELECTED_FLIGHT_ARR", today * 100 + 3).putInt("SELECTED_FLIGHT_DEP", today * 100 + 99).commit()
        val status = launch<FlightStatusActivity>()
        assertEquals(listOf("No Notification has been found!"), notifications(status, R.id.arr_recyclerView))
        assertEquals(listOf("SW31", "Seaside", "Landed"), listOf(R.id.arr_flight, R.id.arr_from_city, R.id.arr_status).map { status.text(it) })
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.arr_cardView, R.id.dep_cardView).map { status.shown(it) })

        // 98 is expected to be unknown too. After the reload, the arrival card hides as well and
        // the loading overlay must be cleared.
        prefs().edit().putInt("SELECTED_FLIGHT_ARR", today * 100 + 98).commit()
        status.reloadFlightStatusNotification()
        waitFor("both cards hidden and the overlay gone") { status.shown(R.id.arr_cardView) == View.GONE && status.shown(R.id.loadingBlur) == View.GONE }
    }

    @Test
    fun chooserStoresAnyTypeButDepAsTheArrival() {
        val row = JSONObject(mapOf("flight_id" to 42, "flight_no" to "SW31", "date" to "2026-01-15", "time1" to "10:40"))
        val activity = launch<MainActivity>()
        // Prefs are cleared each round, so the only key left shows which one the chooser wrote.
        for ((type, key) in listOf("dep" to "SELECTED_FLIGHT_DEP", "arr" to "SELECTED_FLIGHT_ARR")) {
            prefs().edit().clear().commit()
            // The adapter is built directly with a plain Dialog and the prefs, so no server or
            // picker is needed.
            val adapter = DialogFlightsAdapter(activity, type, JSONArray().put(row), Dialog(activity), prefs())
            val holder = adapter.onCreateViewHolder(android.widget.FrameLayout(activity), 0)
            adapter.onBindViewHolder(holder, 0)
            holder.itemView.findViewById<View>(R.id.choose).performClick()
            assertEquals(listOf(key), prefs().all.keys.toList())
        }
    }

    @Test
    fun dateTimeFieldTakesADateThenATime() {
        val activity = launch<MainActivity>()
        val field = EditText(activity)
        // DateTimeClickListener opens a date picker and then a time picker tagged App-TimePicker.
        field.setOnClickListener(DateTimeClickListener(field, activity))
        field.performClick()
        pickDate(activity, "App-DatePicker", 2026, 2, 5)
        waitFor("the time picker") { activity.fragmentManager.findFragmentByTag("App-TimePicker") != null }
        val picker = activity.fragmentManager.findFragmentByTag("App-TimePicker") as TimePickerDialog
        // The time is set on the radial layout itself, then OK is pressed as a user would.
        picker.dialog.findViewById<RadialPickerLayout>(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker).setTime(Timepoint(9, 5, 0))
        picker.dialog.findViewById<View>(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick()
        // Unlike setAsDate, this text is not zero-padded and the month is 1-based: month 2 becomes
        // 3, and 9:05 becomes 9:5:0.
        assertEquals("2026-3-5 9:5:0", field.text.toString())
    }
}
