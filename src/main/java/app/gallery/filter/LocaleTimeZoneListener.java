/*
 * Reacts to application property changes for a grid view model. It is invoked with the
 * application, the changed key and the old and new values, and the selector fixes which property
 * it handles. Selector 0 treats the values as locales: it invalidates cached location names, then
 * reloads and regroups addresses. Any other selector treats them as time zones and rebuilds the
 * date-grouped display lists.
 */
package app.gallery.filter;

import app.collection.ArrayUtils;
import app.collection.TaskUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import app.protobuf.Preconditions;
import app.property.PropertyKey;
import app.task.ScheduledRunnable;

import android.icu.util.TimeZone;
import android.util.Log;
import android.util.LongSparseArray;

import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.lifecycle.MediaGridViewModel;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public final class LocaleTimeZoneListener implements Function4 {

    public final int selector;
    public final MediaGridViewModel model;

    public LocaleTimeZoneListener(MediaGridViewModel model, int selector) {
        this.selector = selector;
        this.model = model;
    }

    @Override // kotlin.jvm.functions.Function4
    public final Object invoke(Object app, Object changedKey, Object oldValue, Object newValue) {
        Unit unit = Unit.INSTANCE;
        int index = 0;
        MediaGridViewModel gridViewModel = this.model;
        int i = this.selector;
        GalleryApplication application = (GalleryApplication) app;
        PropertyKey propertyKey = (PropertyKey) changedKey;
        switch (i) {
            case 0: {
                Locale locale = (Locale) oldValue;
                Locale locale2 = (Locale) newValue;
                Preconditions.checkNotNullParameter(propertyKey, "<unused var>");
                Log.println(5, TaskUtils.galleryTag(gridViewModel.getTag()), "Locale changed, invalidate location names");
                MediaGridState[] state = gridViewModel.displayMediaLists;
                int length = state.length;
                while (index < length) {
                    MediaGridState state2 = state[index];
                    if (state2 != null) {
                        LongSparseArray mediaSetIndex = (LongSparseArray) state2.mediaSetIndex;
                        HashSet loadedKeys = (HashSet) state2.loadedKeys;
                        int size = mediaSetIndex.size();
                        // Walks the index from the last slot to the first; with three sorters i2
                        // takes 2, 1, 0. A sorter with cached counts has them cleared and its
                        // anchor time added to loadedKeys, marking it for reload.
                        for (int i2 = size - 1; -1 < i2; i2 += -1) {
                            ViewModeSorter sorter = (ViewModeSorter) mediaSetIndex.valueAt(i2);
                            if (!sorter.keyCounts.isEmpty()) {
                                sorter.keyCounts.clear();
                                loadedKeys.add(sorter.anchorTime);
                            }
                        }
                        // loadedKeys may also hold entries from before this call, so the loader is
                        // posted whenever the set is non-empty, not only when a sorter here was
                        // cleared.
                        if (!loadedKeys.isEmpty()) {
                            ScheduledRunnable.tryPostDelayed((ScheduledRunnable) state2.mediaLoader);
                        }
                    }
                    index += 1;
                }
                List mediaSetCursor = gridViewModel.getMediaSetCursor();
                // Regroups addresses over the full cursor range, for example 0 to 120 for 120
                // entries; with no cursor yet nothing is regrouped.
                if (mediaSetCursor != null) {
                    gridViewModel.updateAddressGroups(0, mediaSetCursor.size());
                }
                return unit;
            }
            default: {
                TimeZone timeZone = (TimeZone) oldValue;
                TimeZone timeZone2 = (TimeZone) newValue;
                Preconditions.checkNotNullParameter(propertyKey, "<unused var>");
                Log.println(5, TaskUtils.galleryTag(gridViewModel.getTag()), "Time zone changed, rebuild display media lists");
                MediaGridState[] state = gridViewModel.displayMediaLists;
                int length = state.length;
                while (index < length) {
                    MediaGridState state2 = state[index];
                    if (state2 != null) {
                        ViewMode2 viewMode = (ViewMode2) state2.viewMode;
                        // Only view modes listed in the year or grouped sets are rebuilt; other
                        // display lists are left as they are.
                        if (ArrayUtils.contains(MediaGridViewModel.yearViewModes, viewMode) || ArrayUtils.contains(MediaGridViewModel.groupedViewModes, viewMode)) {
                            gridViewModel.rebuildDisplayMediaList(state2);
                        }
                    }
                    index += 1;
                }
                return unit;
            }
        }
    }
}
