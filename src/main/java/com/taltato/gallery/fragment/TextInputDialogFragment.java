/*
 * A confirmation dialog that adds a text field, a hint label and an optional length limit. Text,
 * hint, limit and selection are kept in fields so they can be set before the dialog's views exist.
 * onDialogShown finds the views, fills them from those fields and keeps references, so later
 * setters update both the field and the view. Text is clipped to maxLength wherever it is stored,
 * and the confirm button is enabled only for non-empty text. onSaveInstanceState writes text, hint
 * and selection to the bundle, and onCreate restores them with the selection clamped to the
 * restored text's length.
 */
package com.taltato.gallery.fragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Range;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Objects;

import alert.DialogBuilder;
import alert.AppAlertDialog;
import alert.DialogParams;

public abstract class TextInputDialogFragment extends ConfirmationDialogFragment {
    // Instance state.
    public String hint;
    /**
     * A negative value means no limit, because clipText only clips when maxLength is 0 or more.
     */
    public int maxLength = -1;
    public CharSequence text;
    public Range<Integer> selectionRange;

    // View.
    public EditText editText;
    public TextView hintView;
    public View confirmButton;

    /**
     * Example: with maxLength 5, "abcdefg" becomes "abcde". When nothing is cut, the same instance
     * is returned, and setMaxLength relies on that. forSaving is not read here.
     */
    public CharSequence clipText(CharSequence text, boolean forSaving) {
        if (this.maxLength >= 0 && text != null && text.length() > this.maxLength) {
            return text.subSequence(0, this.maxLength).toString();
        }
        return text;
    }

    /**
     * Each call also copies the field's current text, clipped, into this.text. It returns true
     * only for non-empty text, so a missing field gives false.
     */
    @Override
    public boolean hasConfirmButton() {
        // Clips text.
        EditText editText = this.editText;
        CharSequence chars = null;
        if (editText != null) {
            chars = editText.getText();
        }
        CharSequence clipped = this.clipText(chars, false);
        this.text = clipped;
        return clipped != null && clipped.length() != 0;
    }

    public void onInputChanged() {
    }

    @Override
    public final void onBuildDialog(DialogBuilder dialogBuilder) {
        super.onBuildDialog(dialogBuilder);
        DialogParams params = (DialogParams) dialogBuilder.params;
        // The direct view is cleared so the dialog inflates the layout resource instead.
        params.view = null;
        params.viewLayoutResId = 2131558578;
    }

    @Override
    public void onDialogShown(AppAlertDialog dialog) {
        super.onDialogShown(dialog);
        View ref = dialog.findViewById(android.R.id.button1);
        if (ref != null) {
            CharSequence charSequence = this.text;
            ref.setEnabled(charSequence != null && charSequence.length() != 0);
        } else {
            ref = null;
        }
        this.confirmButton = ref;
        EditText input = (EditText) dialog.findViewById(2131362401);
        if (input != null) {
            input.setText(this.text);
            input.addTextChangedListener(new TextInputWatcher(this, input));
            // Any tint on the field is cleared here; updateHintVisibility below may apply a new
            // one.
            input.getBackground().setColorFilter(null);
            input.requestFocus();
            Range<Integer> range = this.selectionRange;
            // With no restored selection, all text is selected; otherwise the saved range is
            // restored.
            if (range == null) {
                input.selectAll();
            } else {
                int start = ((Number) range.getLower()).intValue();
                int end = ((Number) this.selectionRange.getUpper()).intValue();
                input.setSelection(start, end);
            }
            input.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            Runnable task = new DelayedRemoveTask(2, input, this);
            mainHandler.postDelayed(task, 300L);
        }
        else {
            input = null;
        }
        this.editText = input;
        TextView tv = (TextView) dialog.findViewById(2131362068);
        if (tv != null) {
            tv.setText(this.hint);
        }
        else {
            tv = null;
        }
        this.hintView = tv;
        // This runs after both view references are stored, so visibility and tint apply to the
        // views just found.
        this.updateHintVisibility();
    }

    /** A hint given as any text; null hides the hint. */
    public final void setHint(CharSequence hint) {
        setHint(hint != null ? hint.toString() : null);
    }

    public final void setTitle(int titleResId) {
        setTitleRes(titleResId);
    }

    public final void setHint(String hint) {
        // An unchanged hint returns early and leaves the views untouched.
        if (Objects.equals(this.hint, hint)) {
            return;
        }
        this.hint = hint;
        TextView hintView = this.hintView;
        if (hintView != null) {
            hintView.setText(hint);
        }
        this.updateHintVisibility();
    }

    public final void updateHintVisibility() {
        View editText;
        View hintView = this.hintView;
        if (hintView != null) {
            // The hint label is VISIBLE (0) when the hint has text and GONE (8) when it is null or
            // empty.
            hintView.setVisibility(!TextUtils.isEmpty(this.hint) ? 0 : 8);
        }
        if ((editText = this.editText) != null) {
            Drawable background = editText.getBackground();
            if (background != null) {
                PorterDuffColorFilter colorFilter = null;
                // The tint is applied only for a non-empty hint and when the fragment has a
                // context; otherwise the filter is removed.
                if (!TextUtils.isEmpty(this.hint)) {
                    Context context = this.getContext();
                    if (context != null) {
                        colorFilter = new PorterDuffColorFilter(context.getColor(2131099754), PorterDuff.Mode.SRC_ATOP);
                    }
                }
                background.setColorFilter(colorFilter);
            }
        }
    }

    public final void setMaxLength(int maxLength) {
        CharSequence text;
        if (this.maxLength != maxLength) {
            this.maxLength = maxLength;
            text = this.clipText(this.text, false);
            // This is a reference comparison: clipText returns the same object when nothing is
            // cut, so the field is reset only when text was shortened. For example, changing the
            // limit to 3 turns "hello" into "hel" and updates the view.
            if (text != this.text) {
                this.text = text;
                EditText editText = this.editText;
                if (editText != null) {
                    editText.setText(text);
                }
            }
        }
    }

    public final void setText(CharSequence text) {
        CharSequence maybeClipped;
        // Text equal to the current value is ignored; anything else is clipped before being stored
        // and shown.
        if (!Objects.equals(this.text, text)) {
            maybeClipped = this.clipText(text, false);
            this.text = maybeClipped;
            EditText editText = this.editText;
            if (editText != null) {
                editText.setText(maybeClipped);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int e;
        int s;
        int selectionStart;
        int selectionEnd;
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            this.text = savedInstanceState.getString("text");
            this.hint = savedInstanceState.getString("hint");
            selectionStart = savedInstanceState.getInt("init_text_input_selection_start", -1);
            selectionEnd = savedInstanceState.getInt("init_text_input_selection_end", -1);
            // The default -1 marks a missing value, so a selection is restored only when both ends
            // were saved in order. Example: text "abc" with saved 1..10 gives the range 1..3.
            if (selectionStart >= 0 && selectionEnd >= selectionStart) {
                CharSequence text;
                int l = 0;
                text = this.text;
                if (text != null) {
                    l = text.length();
                }
                s = Math.min(l, selectionStart);
                e = Math.min(l, selectionEnd);
                this.selectionRange = new Range<>(s, e);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        EditText editText = this.editText;
        String editTextText = null;
        if (editText != null) {
            // The selection keys are written only when the field exists. Without them, the next
            // onCreate leaves selectionRange null, and all text is selected when the dialog is
            // shown.
            outState.putInt("init_text_input_selection_start", editText.getSelectionStart());
            outState.putInt("init_text_input_selection_end", editText.getSelectionEnd());
            Editable textEditable = editText.getText();
            // The field's live text, clipped, replaces this.text before it is written to the
            // bundle.
            this.text = this.clipText(textEditable, true);
        }
        String hintStr = this.hint;
        editTextText = (String) (hintStr != null ? hintStr.toString() : null);
        outState.putString("hint", editTextText);
        CharSequence textStr = this.text;
        editTextText = (String) (textStr != null ? textStr.toString() : null);
        outState.putString("text", editTextText);
    }
}
