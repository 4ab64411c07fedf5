/*
 * Inflates activity_call_for_wchr as the screen content; the activity adds no logic beyond that
 * single setContentView call.
 */
package com.valterio.fidsdom.activities.BimanServices.CallForWCHR

import android.os.Bundle
import com.valterio.fidsdom.R
import com.valterio.fidsdom.activities.BaseActivity

class CallForWCHRActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_for_wchr)
    }


}
