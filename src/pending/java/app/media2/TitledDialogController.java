/*
 * Extends MediaSet2 only to title its filter setting. buildSetting takes the parent's setting and
 * sets its title from the owner's application context, so owner must be a BaseComponent or the
 * cast fails.
 */
package app.media2;


import app.media2.MediaEvents;
import android.content.Context;

import app.core.BaseComponent;

import com.taltato.gallery.R;

public final class TitledDialogController extends MediaSet2 {

    public TitledDialogController(MediaEvents mediaManager, MediaSet mediaSet) {
        super(mediaManager, mediaSet);
    }

    @Override
    public final FilterSetting buildSetting() {
        FilterSetting filterSetting = super.buildSetting();
        Context context = ((BaseComponent) this.owner).requireApplication();
        filterSetting.setTitle(context.getString(R.string.dialog_title_filter));
        return filterSetting;
    }
}
