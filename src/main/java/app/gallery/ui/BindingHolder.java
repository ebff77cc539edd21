package app.gallery.ui;

import app.protobuf.Preconditions;

import androidx.appcompat.content.res.AppCompatResources;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Arrays;

/**
 * Base holder that keeps the bound element and hands its item view's context to resource lookups.
 */
public abstract class BindingHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public Object element;

    /**
     * Called when [element] is changed.
     */
    public void onElementChanged(Object element, Object newElement) {
        // Do nothing.
    }

    /**
     * Provide an implementation to bind an element to item view.
     */
    public void bindElement(Object element) {
        bind(element);
    }

    /**
     * The same hook under the name some holders override instead of bindElement; a holder
     * overrides one of the two.
     */
    public void bind(Object element) {
        throw new IllegalStateException(getClass().getName() + " overrides neither bindElement nor bind");
    }

    public final Object getElement() {
        return this.element;
    }

    /** The bound element, under the name the thumbnail callbacks (CallbackDispatcher) read. */
    public Object getBoundItem() {
        return this.element;
    }

    public final String getStringRes(int i) {
        String strF = this.itemView.getContext().getString(i);
        Preconditions.checkNotNullExpressionValue(strF, "getString(...)");
        return strF;
    }

    public final Drawable getDrawable(int i) {
        return AppCompatResources.getDrawable(this.itemView.getContext(), i);
    }

    public final int getColor2(int i) {
        return this.itemView.getContext().getColor(i);
    }

    public final int getDimensionPixelSize2(int i) {
        return this.itemView.getContext().getResources().getDimensionPixelSize(i);
    }

    /** Same as {@link #getDimensionPixelSize2}, under the name the Kotlin holders call. */
    public final int getDimensionPixelSize(int i) {
        return getDimensionPixelSize2(i);
    }

    /**
     * Reads an integer resource (a duration or a rate), under the name the Kotlin holders call;
     * same as {@link #getInteger2}.
     */
    public final int getDimension(int i) {
        return getInteger2(i);
    }

    /** Same as {@link #getColor2}, under the name the Kotlin holders call. */
    public final int getColor(int i) {
        return getColor2(i);
    }

    /** Same as {@link #getStringRes}, under the names the Kotlin holders call. */
    public final String fragmentString(int i) {
        return getStringRes(i);
    }

    public final String getString(int i) {
        return getStringRes(i);
    }

    /** Same as {@link #getFormattedString}, under the name the Kotlin holders call. */
    public final String formatString(int i, Object... objArr) {
        return getFormattedString(i, objArr);
    }

    public final int getInteger2(int i) {
        return this.itemView.getContext().getResources().getInteger(i);
    }

    public final String getFormattedString(int i, Object... objArr) {
        // The arguments go through as a copy of the varargs array in the same order, for format
        // placeholders.
        String strF = this.itemView.getContext().getString(i, Arrays.copyOf(objArr, objArr.length));
        Preconditions.checkNotNullExpressionValue(strF, "getString(...)");
        return strF;
    }

    public final void setElement(Object element) {
        Object oldElement;
        // Setting an equal element does nothing, so rebinding the same value never reaches
        // onElementChanged or bindElement.
        if (!Preconditions.areEqual(this.element, element)) {
            Object oldElement2 = this.element;
            // onElementChanged runs before the field changes and only when an old element existed;
            // the new value may be null.
            if (oldElement2 != null) {
                onElementChanged(oldElement2, element);
            }
            this.element = element;
            // Null clears the element without binding, so a holder can be emptied silently.
            if (element != null && (oldElement = this.element) != null) {
                bindElement(oldElement);
            }
        }
    }

    public BindingHolder(View view) {
        super(view);
    }
}
