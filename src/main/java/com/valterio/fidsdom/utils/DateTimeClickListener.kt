/*
 * Starts the date-then-time picking chain for an EditText: a click opens a date picker whose
 * listener later asks for the time.
 */
package com.valterio.fidsdom.utils

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

class DateTimeClickListener(val text: EditText, val activity: Activity): View.OnClickListener {
    override fun onClick(view: View?) {
        // Each click builds and shows a new dialog.
        val datePicker = DatePickerDialog()
        datePicker.setOnDateSetListener(DateTimeDateSetListener(text,activity))
        datePicker.show(
            activity.getFragmentManager(),
            "App-DatePicker"
        )
    }
}
