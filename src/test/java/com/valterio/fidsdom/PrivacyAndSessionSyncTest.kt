/*
 * Checks two things in the menu. First, the privacy tile shows the policy from the stub server's
 * data, or a built-in text when the server is out of reach. Second, opening the menu with a stored
 * token saves the carrier id and uploads a pending Firebase token.
 */
package com.valterio.fidsdom

import android.view.View
import com.valterio.fidsdom.activities.MenuActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class PrivacyAndSessionSyncTest : AppTestBase() {
    private fun privacyDialogText(): String? {
        val menu = launch<MenuActivity>()
        // The dialog shown before the click is kept, so the wait ends only when a new one appears.
        val before = latestDialog()
        menu.findViewById<View>(R.id.privacy).performClick()
        waitFor("the privacy dialog") { latestDialog() != before }
        return latestDialog()!!.text()
    }

    @Test
    fun privacyTileShowsTheServersPolicyOrTheBuiltInOne() {
        val policy = JSONObject(File("stubs/server-data.json").readText()).getString("privacy_policy")
        assertEquals(policy, privacyDialogText())
        StubServer.down {
            assertTrue(privacyDialogText()!!.startsWith("we shall not share any information of your device."))
        }
    }

    @Test
    fun sessionSyncStoresTheCarrierAndPostsThePendingFirebaseToken() {
        prefs().edit().putString("TOKEN", "token-sea").putString("FIREBASE_TOKEN", "fcm-42").commit()
        launch<MenuActivity>()
        waitFor("CARRIER_ID and the FIREBASE_TOKEN upload") {
            // The pending token is expected to be removed once it has been posted. That removal
            // and CARRIER_ID 2 together end the wait.
            prefs().getInt("CARRIER_ID", 0) == 2 && !prefs().contains("FIREBASE_TOKEN")
        }
        assertTrue(StubServer.log.any { it.startsWith("POST /api/fcm/update") && it.contains("fcm-42") })
    }
}
