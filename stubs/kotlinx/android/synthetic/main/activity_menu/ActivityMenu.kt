// Stand-in for the Kotlin Android Extensions plugin (no longer served): the synthetic accessors of
// layout activity_menu that the app uses, each a findViewById.
package kotlinx.android.synthetic.main.activity_menu

import android.app.Activity
import android.widget.Button
import com.valterio.fidsdom.R

val Activity.domesticFlights: Button get() = findViewById(R.id.domesticFlights)
val Activity.internationalFlights: Button get() = findViewById(R.id.internationalFlights)
val Activity.flightTracker: Button get() = findViewById(R.id.flightTracker)
val Activity.flightsSchedule: Button get() = findViewById(R.id.flightsSchedule)
val Activity.flightStatusNotification: Button get() = findViewById(R.id.flightStatusNotification)
val Activity.bimanServices: Button get() = findViewById(R.id.bimanServices)
val Activity.privacy: Button get() = findViewById(R.id.privacy)
