/*
 * Sets activity_call_for_special_service as this screen's content; the activity has no behaviour
 * of its own beyond inflating that layout.
 */
package com.valterio.fidsdom.activities.BimanServices.CallForSpecialService

import android.os.Bundle
import com.valterio.fidsdom.R
import com.valterio.fidsdom.activities.BaseActivity

class CallForSpecialServiceActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_for_special_service)
    }


}
