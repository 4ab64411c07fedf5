package com.valterio.fidsdom.utils

import android.view.View

// Opens the picker as soon as the field gains focus
object SetAsDateTimeFocusListener : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        // performClick runs whatever click listener the view has; without one, nothing opens.
        if(hasFocus){
            view.performClick()
        }
    }
}
