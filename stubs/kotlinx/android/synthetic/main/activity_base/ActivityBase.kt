// Stand-in for the Kotlin Android Extensions plugin (no longer served): the synthetic accessors of
// layout activity_base that the app uses, each a findViewById.
package kotlinx.android.synthetic.main.activity_base

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import com.valterio.fidsdom.R

val Activity.container: FrameLayout get() = findViewById(R.id.container)
val Activity.progressBar: MaterialProgressBar get() = findViewById(R.id.progressBar)
val Activity.blurView: View get() = findViewById(R.id.blurView)
