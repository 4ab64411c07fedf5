/*
 * Lists departing flights for a chosen date, filtered by origin and destination station. The date
 * field's picker callback fills the origin spinner from the locations endpoint, reuses that same
 * source for the destination spinner, runs the first query, and only then wires both spinners to
 * re-query on every selection change. loadData resets the screen to a loading state, builds the
 * request path from the three inputs and, on success, binds the results to the list.
 */
package com.valterio.fidsdom.activities.FlightSchedule

import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.widget.ProgressBar
import android.widget.TextView
import com.valterio.fidsdom.R
import com.valterio.fidsdom.activities.BaseActivity
import com.valterio.fidsdom.adapters.FlightsAdapter
import com.valterio.fidsdom.utils.gone
import com.valterio.fidsdom.utils.setAsDate
import com.valterio.fidsdom.utils.showNoDataFoundDialog
import com.valterio.fidsdom.utils.visible
import com.github.thunder413.datetimeutils.DateTimeUtils
import io.github.iamriajul.onlinespinner.ActivityWithOnlineSpinner
import io.github.iamriajul.onlinespinner.OnlineSpinner
import org.json.JSONArray

class FlightScheduleListActivity : BaseActivity(), ActivityWithOnlineSpinner {
    private var locations: JSONArray? = null

    /**
     * Two spinners are loaded in onCreate, which matches this count of fields that the
     * online-spinner interface tracks.
     */
    override var totalFieldsCount = 2
    override var fieldsLoaded = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flight_schedule_list)

        val date = findViewById<TextInputEditText>(R.id.date)
        date.setAsDate(this) {
            // Nested so that the destination spinner is filled from the same locations data (it)
            // only after the origin spinner has loaded it.
            findViewById<OnlineSpinner>(R.id.origin_station_id).load(this, httpGet("/formData/locations"),
                1) {
                findViewById<OnlineSpinner>(R.id.destination_id).load(this, it, 4)

                loadData()

                // Attached only after the first query, so every later change of origin or
                // destination re-runs loadData.
                findViewById<OnlineSpinner>(R.id.origin_station_id).setOnItemSelectedListener { _, _ ->
                    loadData()
                }
                findViewById<OnlineSpinner>(R.id.destination_id).setOnItemSelectedListener { _, _ ->
                    loadData()
                }
            }
        }
    }

    override fun loadData() {
        showLoader()

        findViewById<RecyclerView>(R.id.recyclerView).gone()
        findViewById<ProgressBar>(R.id.content_progress).visible()
        findViewById<TextView>(R.id.noDataFoundText).gone()

        // Reformats the field text as yyyy/MM/dd, so the date becomes three path segments in the
        // request URL below.
        val date = DateTimeUtils.formatWithPattern(
            DateTimeUtils.formatDate(findViewById<TextInputEditText>(R.id.date).text.toString()),
            "yyyy/MM/dd"
        )

        Log.d("Alex", date)

        json(
            httpGet(
                "/flights/dep/all/" + date +
                        "?origin=" + findViewById<OnlineSpinner>(R.id.origin_station_id).getSelectedItemId() +
                        "&destination=" + findViewById<OnlineSpinner>(R.id.destination_id).getSelectedItemId()
            )
        ) { _, response, result ->
            if (response.statusCode == 200) {
                // On any other status nothing is rebound and the progress bar stays visible;
                // hideLoader below still runs for every response.
                val data = result.get().array()
                findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                    LinearLayoutManager(this)
                findViewById<RecyclerView>(R.id.recyclerView).adapter = FlightsAdapter(this, data, "dep")

                findViewById<RecyclerView>(R.id.recyclerView).visible()
                findViewById<ProgressBar>(R.id.content_progress).gone()

                // An empty array still leaves an empty list visible, and adds a dialog and the
                // inline no-data text.
                if (data.length() < 1) {
                    showNoDataFoundDialog(this)
                    findViewById<TextView>(R.id.noDataFoundText).visible()
                }
            }

            hideLoader()
        }
    }
}
