// Stand-in for the Kotlin Android Extensions plugin (no longer served): the synthetic accessors of
// layout activity_flight_info_list that the app uses, each a findViewById.
package kotlinx.android.synthetic.main.activity_flight_info_list

import android.app.Activity
import android.support.design.widget.TextInputEditText
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.valterio.fidsdom.R

val Activity.date: TextInputEditText get() = findViewById(R.id.date)
val Activity.date1: TextView get() = findViewById(R.id.date1)
val Activity.date2: TextView get() = findViewById(R.id.date2)
val Activity.date3: TextView get() = findViewById(R.id.date3)
val Activity.date4: TextView get() = findViewById(R.id.date4)
val Activity.arrival: Button get() = findViewById(R.id.arrival)
val Activity.departure: Button get() = findViewById(R.id.departure)
val Activity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
val Activity.content_progress: ProgressBar get() = findViewById(R.id.content_progress)
