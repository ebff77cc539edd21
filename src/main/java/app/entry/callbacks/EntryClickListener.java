/*
 * Routes clicks on footer bar items to the entry activity by passing on the clicked view's id.
 */
package app.entry.callbacks;

import android.view.View;

import com.taltato.gallery.activity.EntryActivity;

import app.property.PropertyKey;

public final class EntryClickListener implements View.OnClickListener {
    public final int id;
    public final EntryActivity activity;

    public EntryClickListener(EntryActivity entryActivity, int i) {
        this.id = i;
        this.activity = entryActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // All three branches, including the default taken by ids other than 0 and 1, call
        // onFooterBarItemClick with view.getId(), so the footer item is told apart by the view id
        // and never by this listener's id.
        switch (this.id) {
            case 0:
                PropertyKey propertyKey = EntryActivity.isHdrEnabledProperty;
                this.activity.onFooterBarItemClick(view.getId());
                return;
            case 1:
                PropertyKey propertyKey2 = EntryActivity.isHdrEnabledProperty;
                this.activity.onFooterBarItemClick(view.getId());
                return;
            default:
                PropertyKey propertyKey3 = EntryActivity.isHdrEnabledProperty;
                this.activity.onFooterBarItemClick(view.getId());
                return;
        }
    }
}
