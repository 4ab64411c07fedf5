/*
 * Shows the club page from the app's bundled www assets through WebActivity.
 */
package com.valterio.fidsdom.activities.BimanServices

import com.valterio.fidsdom.activities.WebActivity

class LoyaltyClubActivity(override val name: String = "club/index.html") : WebActivity()
