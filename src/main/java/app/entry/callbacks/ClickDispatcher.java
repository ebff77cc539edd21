/*
 * A single click listener that picks its behaviour from the kind number given at construction and
 * casts the stored target to the type that kind expects. Kinds 0 to 2 close a screen or dismiss a
 * picker. Kinds 3, 5 and 6 forward the click to a view holder's optional callback. Kind 7 clears a
 * text field, kind 8 runs a holder's action, and every other kind toggles password masking. A
 * target of the wrong type for its kind fails with a ClassCastException on the first click, not at
 * construction.
 */
package app.entry.callbacks;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.gallery.ui.ClickableViewHolder;
import app.gallery.ui.TouchableViewHolder;
import com.taltato.gallery.activity.EntryMediaSetSettingsActivity;
import com.taltato.gallery.activity.GallerySettingsActivity;
import com.taltato.gallery.view.FooterBar;
import kotlin.jvm.functions.Function1;
import input.ActionHolder;
import input.EditTextHolder;
import input.PasswordHolder;

public final class ClickDispatcher implements View.OnClickListener {
    /**
     * Selects the branch in onClick; values 0 to 8 have their own branch, and anything else,
     * including negatives, falls to the password toggle.
     */
    public final int kind;
    public final Object target;

    public ClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                ((EntryMediaSetSettingsActivity) obj).finish();
                break;
            case 1:
                ((GallerySettingsActivity) obj).finish();
                break;
            case 2:
                ((com.google.android.material.datepicker.MaterialDatePicker) obj).dismiss();
                // This branch only dismisses the picker; nothing else runs after the call.
                break;
            case 3:
                ClickableViewHolder holder = (ClickableViewHolder) obj;
                // The holder passes itself to its callback, so one function can serve many
                // holders; a holder without a callback makes the click a no-op.
                Function1 listener = holder.clickListener;
                if (listener != null) {
                    listener.invoke(holder);
                }
                break;
            case 4:
                FooterBar.handleButtonClick((FooterBar) obj);
                break;
            case 5:
                ClickableViewHolder holder2 = (TouchableViewHolder) obj;
                Function1 listener2 = holder2.clickListener;
                if (listener2 != null) {
                    listener2.invoke(holder2);
                }
                break;
            case 6:
                ClickableViewHolder holder3 = (ClickableViewHolder) obj;
                // Same forwarding as kind 3, but the callback is read through the getter instead
                // of the field.
                Function1 listener3 = holder3.getClickListener();
                if (listener3 != null) {
                    listener3.invoke(holder3);
                }
                break;
            case 7:
                EditTextHolder editTextHolder = (EditTextHolder) obj;
                EditText editText = editTextHolder.editText;
                // With no field attached nothing happens, not even the cleared notification.
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    // Runs even when getText returned null, so listeners hear of a clear whenever
                    // a field exists.
                    editTextHolder.notifyCleared();
                }
                break;
            case 8:
                ((ActionHolder) obj).performAction();
                break;
            default:
                PasswordHolder passwordHolder = (PasswordHolder) obj;
                if (passwordHolder.textView != null) {
                    // The caret offset is read before the transformation is swapped so it can be
                    // put back afterwards; a negative value means there is no selection, and
                    // restoring is skipped.
                    int cursorPosition = passwordHolder.textView.getSelectionEnd();
                    TextView textView = passwordHolder.textView;
                    // Masked text becomes plain by removing the transformation; any other state,
                    // whether none or a different transformation, becomes masked.
                    if (textView != null && (textView.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        passwordHolder.textView.setTransformationMethod(null);
                    } else {
                        passwordHolder.textView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (cursorPosition >= 0) {
                        passwordHolder.textView.setSelection(cursorPosition);
                    }
                    passwordHolder.notifyTransformChanged();
                }
                break;
        }
    }
}
