/*
 * Sets a preference row's background according to its position in its parent group, so that
 * consecutive rows look like one grouped block. The choice is made again on every bind.
 */
package com.taltato.gallery.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import androidx.preference.PreferenceViewHolder;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import app.protobuf.Preconditions;

public class GroupedPreference extends Preference {
    public GroupedPreference(Context context) {
        this(context, null);
        Preconditions.checkNotNullParameter(context, "context");
    }

    public GroupedPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        Preconditions.checkNotNullParameter(context, "context");
    }

    /**
     * Bit 2 of i replaces attributeSet with null; for example, i = 2 drops the attributes.
     */
    public GroupedPreference(Context context, AttributeSet attributeSet, int i, DefaultConstructorMarker defaultArgsMarker) {
        this(context, (i & 2) != 0 ? null : attributeSet);
    }

    @Override // androidx.preference.Preference
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        PreferenceGroup preferenceGroup = this.getParent();
        // A preference with no parent keeps whatever background it already has.
        if (preferenceGroup == null) {
            return;
        }
        int groupSize = preferenceGroup.getPreferenceCount();
        int size = groupSize;
        int indexOf = 0;
        // Searches the group linearly by equality. If this preference is not found, the index
        // becomes -1, and with more than one entry that yields the middle background.
        while (true) {
            if (indexOf >= size) {
                indexOf = -1;
                break;
            }
            if (Preconditions.areEqual(preferenceGroup.getPreference(indexOf), this)) {
                break;
            }
            indexOf++;
        }
        int count = groupSize;
        // Background depends on the position within the group: single, first, last or middle
        int backgroundRes;
        // For example, in a group of 3, index 0 is first, index 2 is last and index 1 is middle. A
        // group of one always gets the single background.
        if (count == 1) {
            backgroundRes = 2131231105;
        } else if (indexOf != 0) {
            if (indexOf != count - 1) {
                backgroundRes = 2131231109;
            } else {
                backgroundRes = 2131231106;
            }
        } else {
            backgroundRes = 2131231110;
        }
        Drawable background = this.getContext().getDrawable(backgroundRes);
        holder.itemView.setBackground(background);
    }
}
