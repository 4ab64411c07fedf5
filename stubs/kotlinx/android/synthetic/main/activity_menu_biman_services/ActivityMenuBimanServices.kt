// Stand-in for the Kotlin Android Extensions plugin (no longer served): the synthetic accessors of
// layout activity_menu_biman_services that the app uses, each a findViewById.
package kotlinx.android.synthetic.main.activity_menu_biman_services

import android.app.Activity
import android.widget.Button
import com.valterio.fidsdom.R

val Activity.buyBimanTicket: Button get() = findViewById(R.id.buyBimanTicket)
val Activity.becomeClubMember: Button get() = findViewById(R.id.becomeClubMember)
val Activity.callForWCHR: Button get() = findViewById(R.id.callForWCHR)
val Activity.callForSpecialService: Button get() = findViewById(R.id.callForSpecialService)
val Activity.commentAboutApps: Button get() = findViewById(R.id.commentAboutApps)
