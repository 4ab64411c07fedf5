// Stand-in for the Kotlin Android Extensions plugin (no longer served): the synthetic accessors of
// layout activity_base on a View that the app uses, each a findViewById.
package kotlinx.android.synthetic.main.activity_base.view

import android.view.View
import android.widget.FrameLayout
import com.valterio.fidsdom.R

val View.container: FrameLayout get() = findViewById(R.id.container)
