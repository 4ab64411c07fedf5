package com.valterio.fidsdom.utils

import android.view.View

// Opens the picker as soon as the field gains focus
object SetAsDateFocusListener:View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        // Only gaining focus fires the view's click listener, so leaving the field does nothing.
        if(hasFocus){
            view.performClick()
        }
    }


}
