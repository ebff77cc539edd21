/*
 * Keeps a dialog's EditText limited to what the dialog's clipText returns for it. After each edit
 * the text is compared with its clipped form. If the two differ, the field is replaced with the
 * clipped text and the caret is moved. If they match, the confirm button is enabled only when the
 * text is not empty. Both paths end with the dialog's onInputChanged().
 */
package com.taltato.gallery.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public final class TextInputWatcher implements TextWatcher {
    public final EditText editText;
    public final TextInputDialogFragment textInputDialogFragment;

    public TextInputWatcher(TextInputDialogFragment textInputDialogFragment, EditText editText) {
        this.textInputDialogFragment = textInputDialogFragment;
        this.editText = editText;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        CharSequence clipText = this.textInputDialogFragment.clipText(editable, true);
        // Null and empty count as the same: two empty values are equal, and one empty value
        // against one non-empty value is a difference.
        boolean sequenceEquals = false;
        if (editable != null && editable.length() != 0) {
            // The check goes character by character because Editable and CharSequence have no
            // common content equality; different lengths already count as a difference.
            if (clipText != null && clipText.length() != 0 && editable.length() == clipText.length()) {
                sequenceEquals = true;
                int length = editable.length();
                for (int i = 0; i < length; i++) {
                    if (editable.charAt(i) != clipText.charAt(i)) {
                        sequenceEquals = false;
                        break;
                    }
                }
            }
        } else if (clipText == null || clipText.length() == 0) {
            sequenceEquals = true;
        }
        if (!sequenceEquals) {
            int length = clipText != null ? clipText.length() : 0;
            EditText editText = this.editText;
            // The caret goes one place before the old selection start, kept within 0 and the
            // clipped length: start 10 with clip length 8 gives min(8, 9) = 8, and start 0 gives
            // 0.
            int min = Math.min(length, Math.max(0, editText.getSelectionStart() - 1));
            // setText makes the watcher run afterTextChanged again for the new text.
            editText.setText(clipText);
            editText.setSelection(min);
            this.textInputDialogFragment.onInputChanged();
            return;
        }
        TextInputDialogFragment textInputDialogFragment = this.textInputDialogFragment;
        View view = textInputDialogFragment.confirmButton;
        // The dialog may have no confirm button; then only onInputChanged runs.
        if (view != null) {
            boolean isEmpty;
            if (editable != null && editable.length() != 0) {
                isEmpty = false;
            } else {
                isEmpty = true;
            }
            view.setEnabled(!isEmpty);
        }
        textInputDialogFragment.onInputChanged();
    }

    /**
     * Only afterTextChanged reacts to edits; this callback and onTextChanged do nothing.
     */
    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i9, int i10, int i11) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i9, int i10, int i11) {
    }
}
