/*
 * After the standard binding, restyles the drop-down's popup: it looks for the first Spinner among
 * the item view's direct children and gives it a popup background drawable and a theme on its
 * popup context.
 */
package com.taltato.ui.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.preference.DropDownPreference;
import androidx.preference.PreferenceViewHolder;

public class NtCustDropDownPreference extends DropDownPreference {
    public NtCustDropDownPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        ViewGroup viewGroup = (ViewGroup) holder.itemView;
        Spinner spinner = null;
        // Only direct children are searched; if none of them is a Spinner, nothing is restyled.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof Spinner) {
                spinner = (Spinner) view;
                break;
            }
        }
        if (spinner != null) {
            spinner.setPopupBackgroundDrawable(getContext().getDrawable(2131231093));
            spinner.getPopupContext().setTheme(2131951990);
        }
    }
}
