/*
 * Acts as the services submenu. Each button opens one screen through go: ticket purchase, the
 * loyalty club page, the CallForWCHR and CallForSpecialService screens, and the comments form.
 */
package com.valterio.fidsdom.activities.BimanServices

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.TextView
import com.valterio.fidsdom.R
import com.valterio.fidsdom.activities.BaseActivity
import com.valterio.fidsdom.activities.BimanServices.BimanTicket.BuyBimanTicketActivity
import com.valterio.fidsdom.activities.BimanServices.CallForSpecialService.CallForSpecialServiceActivity
import com.valterio.fidsdom.activities.BimanServices.CallForWCHR.CallForWCHRActivity
import kotlinx.android.synthetic.main.activity_menu_biman_services.*

class MenuBimanServicesActivity : BaseActivity() {

    // Overrides the BaseActivity flag to false, so this menu shows no subtitle.
    override var showSubtitle: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu_biman_services)
        buyBimanTicket.setOnClickListener { go(BuyBimanTicketActivity::class.java) }
        becomeClubMember.setOnClickListener { go(LoyaltyClubActivity::class.java) }
        callForWCHR.setOnClickListener { go(CallForWCHRActivity::class.java) }
        callForSpecialService.setOnClickListener { go(CallForSpecialServiceActivity::class.java) }

        commentAboutApps.setOnClickListener { go(CommentActivity::class.java) }

        val footerText = findViewById<TextView>(R.id.footerText)
        // Without LinkMovementMethod, link spans in the footer text render but do nothing when
        // tapped.
        footerText.movementMethod = LinkMovementMethod.getInstance()
    }
}
