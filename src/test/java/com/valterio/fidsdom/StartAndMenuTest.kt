/*
 * Checks the start screen and the main menu. The start button opens the menu and finishes, and
 * each menu tile starts its screen. When no email is stored, an email prompt appears; it saves and
 * posts a valid address and refuses an invalid one.
 */
package com.valterio.fidsdom

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.ViewGroup
import android.widget.EditText
import com.valterio.fidsdom.activities.BimanServices.MenuBimanServicesActivity
import com.valterio.fidsdom.activities.FlightInfo.FlightInfoIntListActivity
import com.valterio.fidsdom.activities.FlightInfo.FlightInfoListActivity
import com.valterio.fidsdom.activities.FlightSchedule.FlightScheduleListActivity
import com.valterio.fidsdom.activities.FlightStatus.FlightStatusActivity
import com.valterio.fidsdom.activities.FlightTracker.FlightTrackerListActivity
import com.valterio.fidsdom.activities.MainActivity
import com.valterio.fidsdom.activities.MenuActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartAndMenuTest : AppTestBase() {
    @Test
    fun startOpensTheMenuAndFinishes() {
        val main = launch<MainActivity>()
        main.findViewById<android.view.View>(R.id.startBtn).performClick()
        assertEquals(MenuActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The start screen is expected to be finishing once the menu has been started.
        assertTrue(main.isFinishing)
    }

    @Test
    fun eachMenuTileStartsItsScreen() {
        val menu = launch<MenuActivity>()
        mapOf(
            R.id.domesticFlights to FlightInfoListActivity::class.java,
            R.id.internationalFlights to FlightInfoIntListActivity::class.java,
            R.id.flightTracker to FlightTrackerListActivity::class.java,
            R.id.flightsSchedule to FlightScheduleListActivity::class.java,
            R.id.flightStatusNotification to FlightStatusActivity::class.java,
            R.id.bimanServices to MenuBimanServicesActivity::class.java
        ).forEach { (tile, screen) ->
            menu.findViewById<android.view.View>(tile).performClick()
            // nextStartedActivity removes each intent as it is read, so every tile is matched only
            // to its own start.
            assertEquals(screen.name, shadowOf(menu).nextStartedActivity.component!!.className)
        }
        // The menu leaves its action bar without a subtitle.
        assertNull(menu.supportActionBar!!.subtitle)
    }

    private fun answerEmailPrompt(email: String): MainActivity {
        // setUpHost stores an email before every test. Removing it makes MainActivity show the
        // email prompt.
        prefs().edit().remove("USER_EMAIL").commit()
        val main = launch<MainActivity>()
        val prompt = latestDialog() as AlertDialog
        assertEquals("Please Enter Your Email Address", prompt.text(android.support.v7.appcompat.R.id.alertTitle))
        (prompt.findViewById<ViewGroup>(android.support.v7.appcompat.R.id.custom)!!.getChildAt(0) as EditText).setText(email)
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return main
    }

    @Test
    fun emailPromptStoresAValidAddressAndPostsIt() {
        answerEmailPrompt("traveller@example.com")
        // The POST is waited for in the server log, and the stored email is checked only after
        // that.
        waitFor("the email POST") { StubServer.log.any { it.contains("/app_users_email") && it.contains("traveller@example.com") } }
        assertEquals("traveller@example.com", prefs().getString("USER_EMAIL", null))
    }

    @Test
    fun emailPromptRefusesAnInvalidAddress() {
        val main = answerEmailPrompt("not-an-email")
        waitFor("the snackbar") { snackbarText(main) == "Please enter a valid email!" }
        // An invalid address is never stored.
        assertNull(prefs().getString("USER_EMAIL", null))
    }
}
