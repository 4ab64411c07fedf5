/*
 * Shows activity_main inside the base frame. The start button opens MenuActivity and finishes this
 * screen, so back doesn't return here.
 */
package com.valterio.fidsdom.activities

import android.os.Bundle
import com.valterio.fidsdom.R
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        startBtn.setOnClickListener {
            go(MenuActivity::class.java)
            finish()
        }
    }
}
