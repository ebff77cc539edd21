/*
 * Forwards the dialog-shown callback to the fragment's onDialogShown, casting the shown dialog to
 * AppAlertDialog; any other type fails the cast.
 */
package com.taltato.gallery.fragment

import android.content.DialogInterface
import alert.AppAlertDialog

/**
 * Passes the shown [AlertDialog] to [AlertDialogFragment].
 */
class AlertDialogShowListener(
	val dialogFragment: AlertDialogFragment
) : DialogInterface.OnShowListener {

    override fun onShow(dialog: DialogInterface?) {
        dialogFragment.onDialogShown(dialog as AppAlertDialog)
    }
}
