// Stand-in for the Kotlin Android Extensions plugin (no longer served): the synthetic accessors of
// layout activity_comment that the app uses, each a findViewById.
package kotlinx.android.synthetic.main.activity_comment

import android.app.Activity
import android.widget.Button
import com.valterio.fidsdom.R

val Activity.send: Button get() = findViewById(R.id.send)
