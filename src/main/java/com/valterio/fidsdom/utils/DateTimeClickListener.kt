package com.valterio.fidsdom.utils

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

/**
 * Each click shows a new date picker. Choosing a date then opens a time picker that completes the
 * text.
 */
class DateTimeClickListener(val text: EditText, val activity: Activity): View.OnClickListener {
    override fun onClick(view: View?) {
        val inflater = DatePickerDialog()
        inflater.setOnDateSetListener(DateTimeDateSetListener(text,activity))
        inflater.show(
            activity.getFragmentManager(),
            "App-DatePicker"
        )
    }
}
