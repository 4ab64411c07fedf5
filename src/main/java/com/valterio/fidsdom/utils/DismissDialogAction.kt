/*
 * Function object that dismisses whichever dialog it is passed, for callbacks taking a
 * DialogInterface.
 */
package com.valterio.fidsdom.utils

import android.content.DialogInterface

object DismissDialogAction : (DialogInterface) -> Unit  {
    override fun invoke(it: DialogInterface) {
        it.dismiss()
    }
}
