/*
 * Shows every live flight in a list that is fetched once when the screen opens. retrieveAll
 * switches the screen to a loading state and requests /flights/all/live. On success it binds the
 * array to a tracker adapter and reveals the list.
 */
package com.valterio.fidsdom.activities.FlightTracker

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ProgressBar
import com.valterio.fidsdom.R
import com.valterio.fidsdom.activities.BaseActivity
import com.valterio.fidsdom.adapters.FlightTrackerAdapter
import com.valterio.fidsdom.utils.isNetworkAvailable
import com.valterio.fidsdom.utils.showCantEstablishConnectionDialog
import com.valterio.fidsdom.utils.showConnectToInternetDialog
import com.valterio.fidsdom.utils.showNoDataFoundDialog

class FlightTrackerListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flight_tracker_list)

        retrieveAll()
    }

    private fun retrieveAll() {
        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        findViewById<ProgressBar>(R.id.content_progress).visibility = View.VISIBLE

        // There is no retry or refresh here; the list is fetched only from onCreate.
        json(httpGet("/flights/all/live")) { _, response, result ->
            if (response.statusCode == 200) {
                val data = result.get().array()
                findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                    LinearLayoutManager(this)
                findViewById<RecyclerView>(R.id.recyclerView).adapter = FlightTrackerAdapter(this, data)

                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.content_progress).visibility = View.GONE

                // An empty array still shows the empty list and adds a dialog.
                if (data.length() < 1) {
                    showNoDataFoundDialog(this)
                }
            } else {

                // On failure the progress bar stays visible, and the message depends on whether
                // any network connection exists.
                if (isNetworkAvailable(this)) {
                    showCantEstablishConnectionDialog(this)
                } else {
                    showConnectToInternetDialog(this)
                }

            }
        }
    }
}
