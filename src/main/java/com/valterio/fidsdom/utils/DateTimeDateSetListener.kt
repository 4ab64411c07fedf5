/*
 * Second step of the picking chain: choosing a date overwrites the field with year-month-day, then
 * shows a 24-hour time picker whose listener appends the time.
 */
package com.valterio.fidsdom.utils

import android.app.Activity
import android.widget.EditText
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog

// Writes the picked date (month is zero-based) and then asks for the time
class DateTimeDateSetListener (val text:EditText,val activity: Activity): DatePickerDialog.OnDateSetListener {
    override fun onDateSet(dialog: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // Parts are not zero-padded, so month index 0 and day 5 end the text as "-1-5".
        text.setText(year.toString() + "-" + (monthOfYear+1).toString() + "-" + dayOfMonth.toString())
        val timePicker = TimePickerDialog.newInstance(DateTimeTimeSetListener(text), true)
        timePicker.show(activity.getFragmentManager(), "App-TimePicker")
    }


}
