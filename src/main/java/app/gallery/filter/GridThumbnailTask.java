/*
 * Runs one of two maintenance jobs on a grid view model, chosen by the selector. Selector 0
 * refreshes the header of every view mode's display list. Any other value clears the thumbnail
 * cache after a warning log.
 */
package app.gallery.filter;

import java.util.Iterator;
import app.collection.TaskUtils;
import kotlin.enums.EnumEntries;
import app.util.StringFormatter;

import android.util.Log;

import com.taltato.gallery.lifecycle.MediaGridViewModel;

public final class GridThumbnailTask implements Runnable {

    public final int selector;
    public final MediaGridViewModel model;

    public GridThumbnailTask(MediaGridViewModel gridViewModel, int i) {
        this.selector = i;
        this.model = gridViewModel;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MediaGridViewModel gridViewModel = this.model;
        switch (this.selector) {
            case 0: {
                EnumEntries entries = ViewMode2.entries;
                Iterator it = StringFormatter.iterate(entries, entries);
                while (it.hasNext()) {
                    ViewMode2 viewMode = (ViewMode2) it.next();
                    // displayMediaLists is indexed by view-mode ordinal; modes without a built
                    // list hold null and are skipped.
                    MediaGridState state = gridViewModel.displayMediaLists[viewMode.ordinal()];
                    if (state == null) {
                        continue;
                    }
                    gridViewModel.updateHeader(state);
                }
                return;
            }
            default:
                Log.println(5, TaskUtils.galleryTag(gridViewModel.getTag()), "onDeactivated, clear thumbnail cache");
                // Priority 5 above is Android's WARN level.
                gridViewModel.thumbnailCache.clear();
                return;
        }
    }
}
