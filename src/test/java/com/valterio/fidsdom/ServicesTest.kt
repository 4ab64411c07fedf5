/*
 * Covers the services menu and its screens: which activity each tile starts, the footer links, the
 * info screens, a web page that falls back to a cached copy, and the bundled loyalty page. It also
 * covers posting a comment with a retry, and BaseActivity's shared response handling, which it
 * checks through a subclass that counts its load and submit calls.
 */
package com.valterio.fidsdom

import android.os.Bundle
import android.os.Looper
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.Method
import com.github.kittinunf.fuel.core.Response
import com.valterio.fidsdom.activities.BaseActivity
import com.valterio.fidsdom.activities.WebActivity
import com.valterio.fidsdom.activities.BimanServices.BimanTicket.BuyBimanTicketActivity
import com.valterio.fidsdom.activities.BimanServices.CallForSpecialService.CallForSpecialServiceActivity
import com.valterio.fidsdom.activities.BimanServices.CallForWCHR.CallForWCHRActivity
import com.valterio.fidsdom.activities.BimanServices.CommentActivity
import com.valterio.fidsdom.activities.BimanServices.LoyaltyClubActivity
import com.valterio.fidsdom.activities.BimanServices.MenuBimanServicesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ServicesTest : AppTestBase() {
    @Test
    fun servicesMenuStartsItsFiveScreensAndItsFooterLinksRespond() {
        val menu = launch<MenuBimanServicesActivity>()
        mapOf(
            R.id.buyBimanTicket to BuyBimanTicketActivity::class.java, R.id.becomeClubMember to LoyaltyClubActivity::class.java,
            R.id.callForWCHR to CallForWCHRActivity::class.java, R.id.callForSpecialService to CallForSpecialServiceActivity::class.java,
            R.id.commentAboutApps to CommentActivity::class.java
        ).forEach { (tile, screen) ->
            menu.findViewById<View>(tile).performClick()
            // nextStartedActivity removes each intent as it is read, so each click is checked only
            // against the intent it started.
            assertEquals(screen.name, shadowOf(menu).nextStartedActivity.component!!.className)
        }
        val footer = menu.findViewById<TextView>(R.id.footerText)
        // LinkMovementMethod together with at least one URLSpan makes the footer's links
        // clickable.
        assertTrue(footer.movementMethod is LinkMovementMethod)
        assertTrue((footer.text as Spanned).getSpans(0, footer.text.length, URLSpan::class.java).isNotEmpty())
    }

    @Test
    fun infoScreensShowTheirLayouts() {
        for (screen in listOf(BuyBimanTicketActivity::class.java, CallForWCHRActivity::class.java, CallForSpecialServiceActivity::class.java)) {
            // Each info screen puts a single TextView as the first child of its container.
            val content = Robolectric.setupActivity(screen).findViewById<ViewGroup>(R.id.container).getChildAt(0) as TextView
            assertTrue(content.text.isNotEmpty())
        }
    }

    /**
     * Points a WebActivity at a page whose request is expected to fail.
     */
    class RemotePage : WebActivity() { override val name = "https://vendor.example/gone.html" }

    @Test
    fun remotePageFallsBackToItsCachedCopyWhenTheRequestFails() {
        // The cached copy is stored in prefs under the page's own address as its key.
        prefs().edit().putString("https://vendor.example/gone.html", "<p>cached</p>").commit()
        val page = Robolectric.buildActivity(RemotePage::class.java).setup().get()
        val web = page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        // Robolectric's WebView shadow records the last loadDataWithBaseURL call, so the cached
        // HTML is read from there.
        waitFor("the cached copy") { shadowOf(web).lastLoadDataWithBaseURL?.data == "<p>cached</p>" }
    }

    @Test
    fun loyaltyClubShowsTheBundledPage() {
        val club = launch<LoyaltyClubActivity>()
        val web = club.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals("file:///android_asset/www/club/index.html", shadowOf(web).lastLoadedUrl)
        assertTrue(club.assets.open("www/club/index.html").reader().readText().contains("Loyalty Club"))
    }

    @Test
    fun commentIsPostedAndClearedOrRetriedWhenTheServerIsOutOfReach() {
        val comment = launch<CommentActivity>()
        comment.findViewById<EditText>(R.id.subject).setText("Lost bag")
        comment.findViewById<EditText>(R.id.message).setText("At belt 2")
        // While the proxy points at a closed port, the send fails and the no-internet snackbar
        // appears. Its action is pressed only after the server is reachable again.
        StubServer.down {
            comment.findViewById<View>(R.id.send).performClick()
            waitFor("the no-internet snackbar") { snackbarText(comment) == "No internet connection or the server can't be reached." }
        }
        comment.findViewById<View>(android.support.design.R.id.snackbar_action).performClick()
        waitFor("the sent message") { snackbarText(comment) == "Your Message Sent Successfully." }
        // The stub server logs each POST it keeps, so the log line is checked for the stored email
        // and both fields.
        assertTrue(StubServer.log.any { it.startsWith("POST /api/comments") && it.contains("tester@example.com") && it.contains("Lost bag") && it.contains("At belt 2") })
        assertEquals("", comment.findViewById<EditText>(R.id.subject).text.toString())
        assertEquals("", comment.findViewById<EditText>(R.id.message).text.toString())
    }

    /**
     * Counts loadData and submitData calls, so the snackbar's retry action can be traced to one or
     * the other.
     */
    class Recording : BaseActivity() {
        var loads = 0
        var submits = 0
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_main)
        }
        override fun loadData() { loads++ }
        override fun submitData() { submits++ }
    }

    private fun respond(method: Method, status: Int, customError: Boolean = false): Recording {
        val activity = Robolectric.setupActivity(Recording::class.java)
        val request = Fuel.request(method, "https://flights.example/api/x")
        // Feeds preResponse a bare response with the given status, as if the request had returned.
        // The looper is then idled so that any snackbar is shown.
        activity.preResponse(request, Response(request.url, status), customError)
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun retry(activity: Recording): List<Int> {
        activity.findViewById<View>(android.support.design.R.id.snackbar_action).performClick()
        return listOf(activity.loads, activity.submits)
    }

    @Test
    fun sharedResponseHandling() {
        // POST 200 and PUT 230 both show Success and reload once, while POST 231 below shows
        // nothing.
        for ((method, status) in listOf(Method.POST to 200, Method.PUT to 230)) {
            val activity = respond(method, status)
            assertEquals(listOf("Success", "1"), listOf(snackbarText(activity), activity.loads.toString()))
        }
        assertNull(snackbarText(respond(Method.POST, 231)))
        // A successful GET shows no snackbar.
        assertNull(snackbarText(respond(Method.GET, 200)))
        assertEquals("Too Many Requests! Please wait some time.", snackbarText(respond(Method.GET, 429, customError = true)))
        // Status -1 offers a retry. For POST the retry calls submitData; for GET 503 and PUT -1 it
        // calls loadData.
        assertEquals(listOf(0, 1), retry(respond(Method.POST, -1)))
        assertEquals(listOf(1, 0), retry(respond(Method.GET, 503)))
        assertEquals(listOf(1, 0), retry(respond(Method.PUT, -1)))
        // With customError set, a 429 gets its own text while a 500 shows no snackbar.
        assertNull(snackbarText(respond(Method.GET, 500, customError = true)))
    }
}
