package com.valterio.fidsdom.utils

import android.widget.EditText
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog

// Appends the picked time to the date already written into the field
class DateTimeTimeSetListener(val text: EditText) : TimePickerDialog.OnTimeSetListener
 {
    override fun onTimeSet(dialog: TimePickerDialog?, hourOfDay: Int, minute: Int, second: Int) {
        // Not zero-padded, so 9 h 5 min 0 s appends " 9:5:0". It appends rather than replaces.
        text.setText(text.text.toString() +" "+ hourOfDay.toString()+ ":" +minute.toString()+ ":" +second.toString())
    }
}
