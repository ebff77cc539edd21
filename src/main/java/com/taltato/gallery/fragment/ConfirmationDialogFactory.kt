package com.taltato.gallery.fragment

import app.media2.MediaKey

/**
 * Builds the confirmation dialog that MediaFragment.confirmWithDialog shows. Kind 0 asks whether
 * the selected media go to the pending media set (MediaSelectionOperationConfirmationDialogFragment).
 */
class ConfirmationDialogFactory(
    private val kind: Int,
    private val mediaKeys: Iterable<MediaKey>,
) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            // Only kind 0 is known; any other kind throws when the factory is invoked, not when it
            // is built.
            0 -> MediaSelectionOperationConfirmationDialogFragment(mediaKeys)
            else -> throw IllegalArgumentException("Unknown confirmation dialog kind $kind")
        }
    }
}
