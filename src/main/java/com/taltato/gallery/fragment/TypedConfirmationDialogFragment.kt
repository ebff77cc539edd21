package com.taltato.gallery.fragment

/**
 * [ConfirmationDialogFragment] as the media set screens name it, with the type of its result and
 * of its dialog: both only document the confirmation it stands for, the dialog class is the same.
 */
typealias TypedConfirmationDialogFragment<TResult, TDialog> = ConfirmationDialogFragment
