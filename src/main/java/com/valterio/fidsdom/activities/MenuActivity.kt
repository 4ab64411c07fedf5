/*
 * Serves as the main menu. Each button opens a flight or services screen through go. The privacy
 * button fetches a remote policy text with Fuel while the loader shows, then shows the text in a
 * dialog. The two-argument go builds an Intent that carries a second class's name under the key
 * "class" and hands it to the single-argument go.
 */
package com.valterio.fidsdom.activities

import android.content.Intent
import android.os.Bundle
import com.valterio.fidsdom.R
import com.valterio.fidsdom.activities.BimanServices.MenuBimanServicesActivity
import com.valterio.fidsdom.activities.FlightInfo.FlightInfoIntListActivity
import com.valterio.fidsdom.activities.FlightInfo.FlightInfoListActivity
import com.valterio.fidsdom.activities.FlightSchedule.FlightScheduleListActivity
import com.valterio.fidsdom.activities.FlightStatus.FlightStatusActivity
import com.valterio.fidsdom.activities.FlightTracker.FlightTrackerListActivity
import com.valterio.fidsdom.utils.showDialog
import com.github.kittinunf.fuel.httpGet
import kotlinx.android.synthetic.main.activity_menu.*

class MenuActivity : BaseActivity() {

    override var showSubtitle: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu)
        domesticFlights.setOnClickListener { go(FlightInfoListActivity::class.java) }
        internationalFlights.setOnClickListener { go(FlightInfoIntListActivity::class.java) }
        flightTracker.setOnClickListener { go(FlightTrackerListActivity::class.java) }
        flightsSchedule.setOnClickListener { go(FlightScheduleListActivity::class.java) }
        flightStatusNotification.setOnClickListener { go(FlightStatusActivity::class.java) }
        bimanServices.setOnClickListener { go(MenuBimanServicesActivity::class.java) }
        privacy.setOnClickListener {
            showLoader()
            "https://vendor.example/app-privacy-policy.txt".httpGet().responseString { _, response, result ->
                // Fallback text shown when the policy could not be fetched
                val default = """
                    we shall not share any information of your device.
                    it use only for security reason. and to provide better experience with our apps.
                """.trimIndent()
                // Any status other than 200 selects the built-in default text instead of the
                // downloaded body.
                val privacy = if (response.statusCode == 200) result.get() else default

                // The loader is hidden before the dialog opens, on both the fetched and fallback
                // paths.
                hideLoader()
                showDialog(this, "Privacy Policy", privacy)
            }
        }
    }

    fun go(cls: Class<*>, extraClass: Class<*>) {
        val intent = Intent(this, cls)

        // Class.name stores the fully qualified name, e.g.
        // com.valterio.fidsdom.activities.MenuActivity, as a string extra.
        intent.putExtra("class", extraClass.name)

        go(intent)
    }
}
