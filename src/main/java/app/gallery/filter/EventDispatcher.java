/*
 * Routes a Kotlin function-reference call to one of several handlers on the bound receiver, picked
 * by the selector given at construction. Each case casts its argument and receiver to the types it
 * expects, so a selector paired with the wrong receiver fails with a ClassCastException. The
 * filmstrip cases react to removed or updated media by matching the change's keys against the
 * single key the view model shows, and the list cases forward a change. The media-manager case
 * updates its bookkeeping, raises the removal event and queues follow-up work. Every case returns
 * Unit.
 */
package app.gallery.filter;

import app.collection.ChangeKeys;
import app.collection.ListChange;
import app.collection.LogConfig;
import app.collection.PlainList;
import app.collection.TaskUtils;
import kotlin.Unit;
import app.dispatch.GalleryActionRunnable;
import kotlin.jvm.functions.Function1;
import app.gallery.ui.HolderListAdapter;
import kotlin.jvm.internal.FunctionReferenceImpl;
import app.protobuf.Preconditions;
import app.media2.MediaContainer;
import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.media2.MediaSourceConstants;
import app.media2.PooledMediaSet;
import app.media2.ReadOnlyList;
import app.util.StringFormatter;
import app.task.CancellationSource;

import android.os.Trace;
import android.util.Log;

import com.taltato.gallery.lifecycle.GroupedMediaFilmstripViewModel;
import com.taltato.gallery.lifecycle.MediaListViewModel;
import com.taltato.gallery.media.MediaManagerImpl;

import java.util.Iterator;
import java.util.concurrent.ExecutorService;

public final class EventDispatcher extends FunctionReferenceImpl implements Function1 {

    /**
     * Chooses the switch branch in invoke; any value outside 0 to 5 goes to the HolderListAdapter
     * branch.
     */
    public final int selector;

    public EventDispatcher(int arity, Object receiver, Class owner, String name, String signature, int selector) {
        super(arity, receiver, owner, name, signature, 0);
        this.selector = selector;
    }

    @Override
    public final Object invoke(Object p) {
        Unit unit = Unit.INSTANCE;
        Object thisObj = this.receiver;
        // The selector chooses which bound member this reference forwards to
        switch (this.selector) {
            case 0: {
                PooledMediaSet change = (PooledMediaSet) p;
                Preconditions.checkNotNullParameter(change, "p0");
                GroupedMediaFilmstripViewModel p02 = (GroupedMediaFilmstripViewModel) thisObj;
                p02.getClass();
                Iterator it = change.keys.iterator();
                while (it.hasNext()) {
                    MediaKey mediaKey = (MediaKey) it.next();
                    // Only the view model's own key matters; the break below stops the scan after
                    // that one match, so duplicate keys in the change are ignored.
                    if (Preconditions.areEqual(mediaKey, p02.mediaKey)) {
                        String tag = TaskUtils.galleryTag(p02.getTag());
                        String message = StringFormatter.concat("onMediaRemoved, media ", mediaKey, " has been removed");
                        Log.println(5, tag, String.valueOf(message));
                        // A pending info request for the removed media is cancelled before the
                        // reference is dropped; infoTask and the media info are cleared whether or
                        // not a task was pending.
                        CancellationSource previousSource = p02.infoTask;
                        if (previousSource != null) {
                            String cancelTag = TaskUtils.galleryTag(p02.getTag());
                            String cancelMessage = StringFormatter.concat("onMediaRemoved, cancel getting information of media ", mediaKey);
                            Log.println(5, cancelTag, String.valueOf(cancelMessage));
                            previousSource.cancel();
                        }
                        p02.infoTask = null;
                        p02.setMediaInfo(null);
                        break;
                    }
                }
                return unit;
            }
            case 1: {
                PooledMediaSet change2 = (PooledMediaSet) p;
                Preconditions.checkNotNullParameter(change2, "p0");
                GroupedMediaFilmstripViewModel p03 = (GroupedMediaFilmstripViewModel) thisObj;
                p03.getClass();
                Iterator it2 = change2.keys.iterator();
                while (it2.hasNext()) {
                    MediaKey mediaKey2 = (MediaKey) it2.next();
                    if (Preconditions.areEqual(mediaKey2, p03.mediaKey)) {
                        // Re-reads the info from the media manager instead of using the change,
                        // then keeps it only if it is a MediaContainer; a missing or non-grouped
                        // result logs at error priority (6) and clears the media info.
                        MediaInfo2 updatedInfo = ((MediaManagerImpl) p03.getMediaManager()).getMediaInfo(mediaKey2);
                        if (updatedInfo != null) {
                            if (updatedInfo instanceof MediaContainer) {
                                String viewModelTag = p03.getTag();
                                // The verbose (priority 2) success log is written only when debug
                                // logging is enabled.
                                if (LogConfig.debugEnabled) {
                                    String tag = TaskUtils.galleryTag(viewModelTag);
                                    String message = StringFormatter.concat("onMediaUpdated, media ", mediaKey2, " has been updated");
                                    Log.println(2, tag, String.valueOf(message));
                                }
                                p03.setMediaInfo((MediaContainer) updatedInfo);
                            } else {
                                String tag = TaskUtils.galleryTag(p03.getTag());
                                String message = StringFormatter.concat("onMediaUpdated, media ", mediaKey2, " is not a grouped media");
                                Log.println(6, tag, String.valueOf(message));
                                p03.setMediaInfo(null);
                            }
                        } else {
                            String tag = TaskUtils.galleryTag(p03.getTag());
                            String message = StringFormatter.concat("onMediaUpdated, media ", mediaKey2, " not found after updating");
                            Log.println(6, tag, String.valueOf(message));
                            p03.setMediaInfo(null);
                        }
                        break;
                    }
                }
                return unit;
            }
            case 2: {
                ListChange change3 = (ListChange) p;
                Preconditions.checkNotNullParameter(change3, "p0");
                ((MediaListViewModel) thisObj).onError(change3);
                return unit;
            }
            case 3: {
                ListChange listChange = (ListChange) p;
                Preconditions.checkNotNullParameter(listChange, "p0");
                ReadOnlyList list = (ReadOnlyList) thisObj;
                list.getClass();
                // Re-raises the incoming change to this list's observers under the listChanged
                // key; case 4 does the same.
                list.observers.raise(ChangeKeys.listChanged, listChange);
                return unit;
            }
            case 4: {
                ListChange listChange = (ListChange) p;
                Preconditions.checkNotNullParameter(listChange, "p0");
                ReadOnlyList list = (ReadOnlyList) thisObj;
                list.getClass();
                list.observers.raise(ChangeKeys.listChanged, listChange);
                return unit;
            }
            case 5: {
                PooledMediaSet change4 = (PooledMediaSet) p;
                Preconditions.checkNotNullParameter(change4, "p0");
                MediaManagerImpl p04 = (MediaManagerImpl) thisObj;
                p04.getClass();
                PlainList keys = change4.keys;
                // Opens the "MM remove media (n)" trace section
                app.util.StringFormatter.beginCountSection(keys.size(), "MM remove media (", ")", "sectionName");
                try {
                    Iterator it3 = keys.iterator();
                    while (it3.hasNext()) {
                        MediaKey next = (MediaKey) it3.next();
                        // Each removed key is queued for deferred handling and dropped from the
                        // handled and sorted bookkeeping; checkInitialized runs for every key
                        // before any collection is touched.
                        p04.checkInitialized();
                        p04.deferredMediaSources.add(next);
                        p04.handledMediaKeys.remove(next);
                        p04.sortedMediaSets.remove(next);
                    }
                    // Example: three removed keys give the inner section name "MM
                    // EVENT_MEDIA_REMOVED (3)".
                    String eventMediaRemoved = "MM EVENT_MEDIA_REMOVED (" + keys.size() + ")";
                    Preconditions.checkNotNullParameter(eventMediaRemoved, "sectionName");
                    Trace.beginSection(eventMediaRemoved);
                    // Listeners get the removal event only after the bookkeeping above is updated;
                    // the nested finally blocks close both trace sections in reverse order even if
                    // a listener throws.
                    try {
                        p04.raiseEvent(MediaSourceConstants.mediaRemovedEvent, change4);
                    } finally {
                        Trace.endSection();
                    }
                } finally {
                    Trace.endSection();
                }
                // A scene refresh is posted whenever deferred keys are waiting, which includes any
                // queued by earlier calls, not only by this change.
                if (!p04.deferredMediaSources.isEmpty()) {
                    p04.sceneRefreshLazy.postIfAbsent(-1L);
                }
                ((ExecutorService) p04.scheduler.get()).submit(new GalleryActionRunnable(15, change4, p04));
                return unit;
            }
            default: {
                // Any other selector treats the receiver as a HolderListAdapter and dispatches the
                // change to it.
                ListChange listChange = (ListChange) p;
                Preconditions.checkNotNullParameter(listChange, "p0");
                ((HolderListAdapter) thisObj).dispatchEvent(listChange);
                return unit;
            }
        }
    }

}
