/*
 * Dialog button listener that dismisses the dialog whichever button was pressed, ignoring the
 * button index.
 */
package com.valterio.fidsdom.utils

import android.content.DialogInterface

object NoDataFoundClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
    }
}
