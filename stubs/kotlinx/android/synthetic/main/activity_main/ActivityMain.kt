// Stand-in for the Kotlin Android Extensions plugin (no longer served): the synthetic accessors of
// layout activity_main that the app uses, each a findViewById.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.widget.Button
import com.valterio.fidsdom.R

val Activity.startBtn: Button get() = findViewById(R.id.startBtn)
