/*
 * Row holder that shows a media set's title beside a checkbox. The constructor inflates the row
 * layout and looks up the label and checkbox by id, failing at construction if either is missing.
 * Binding sets only the label text; it does not change the checkbox or the selected flag.
 */
package app.gallery.ui;

import app.protobuf.Preconditions;
import app.media2.MediaSet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.taltato.gallery.R;

public final class TextCheckHolder extends TouchableViewHolder {
    public final TextView label;
    public final MaterialCheckBox checkBox;
    public boolean selected;

    /**
     * The parent supplies layout params only; the view is not attached, because the RecyclerView
     * attaches holders itself.
     */
    private static View inflateItem(Context context, ViewGroup parent) {
        Preconditions.checkNotNullParameter(parent, "parent");
        View inflate = LayoutInflater.from(context).inflate(2131558451, parent, false);
        Preconditions.checkNotNullExpressionValue(inflate, "inflate(...)");
        return inflate;
    }

    public TextCheckHolder(Context context, ViewGroup parent) {
        super(inflateItem(context, parent));
        // requireViewById throws IllegalArgumentException when the id is absent, so a layout
        // without these views fails at construction, not at bind time.
        View viewRequireViewById = this.itemView.requireViewById(R.id.label);
        Preconditions.checkNotNullExpressionValue(viewRequireViewById, "requireViewById(...)");
        this.label = (TextView) viewRequireViewById;
        View viewRequireViewById2 = this.itemView.requireViewById(R.id.checkbox);
        Preconditions.checkNotNullExpressionValue(viewRequireViewById2, "requireViewById(...)");
        this.checkBox = (MaterialCheckBox) viewRequireViewById2;
    }

    @Override
    public void bindElement(Object element) {
        // The element must be a MediaSet; another type throws ClassCastException, and a null
        // element fails the check below.
        MediaSet mediaSetItem = (MediaSet) element;
        Preconditions.checkNotNullParameter(mediaSetItem, "element");
        this.label.setText(mediaSetItem.getTitle());
    }
}
