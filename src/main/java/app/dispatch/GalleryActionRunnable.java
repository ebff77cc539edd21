package app.dispatch;

import android.icu.util.TimeZone;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import app.collection.PlainList;
import app.collection.TaskUtils;
import app.entry.callbacks.ViewMode;
import app.media.PhotoDrawable;
import app.media2.MediaDirectoryItem;
import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.media2.MediaSet2;
import app.media2.MediaSetKey;
import app.media2.PooledMediaSet;
import app.media2.SegmentationProcessor;
import app.protobuf.ObjectPools;
import androidx.collection.MutableLongSet;
import androidx.recyclerview.widget.RecyclerView;
import kotlin.jvm.internal.Ref.ObjectRef;
import org.json.JSONObject;

import java.util.Map;

import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.activity.EntryActivity;
import com.taltato.gallery.fragment.ExploreFragment;
import com.taltato.gallery.fragment.MediaSearchFragment;
import com.taltato.gallery.media.BeldatecFaceManager;
import com.taltato.gallery.media.GeneralMediaSource;
import com.taltato.gallery.media.MediaManagerImpl;
import com.taltato.gallery.media.MediaStoreMediaSource;

/**
 * One posted action for many call sites: the kind, given first to the constructor, picks what
 * runs, and the meaning of first and second depends on it.
 */
public final class GalleryActionRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * kind comes first here, while ManagerRunnable takes its case last and MultiActionRunnable
     * takes its kind second.
     */
    public GalleryActionRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                // The time zone changed while the application's thread was elsewhere.
                ((GalleryApplication) first).setProperty(GalleryApplication.timeZoneProperty, (TimeZone) second);
                return;
            case 2: {
                // The grid's toolbar hide was undone: on the photos page the toolbar comes back.
                EntryActivity activity = (EntryActivity) second;
                if (activity.getProperty(EntryActivity.viewModeProperty) == ViewMode.ENTRY_MEDIA_GRID) {
                    activity.updateToolbarVisibility(true);
                }
                return;
            }
            case 3: {
                // The entry pager stayed in a drag that stopped moving: its scrolling state ends,
                // since grid taps are refused while it is set.
                EntryActivity activity = (EntryActivity) first;
                Log.println(Log.WARN, TaskUtils.galleryTag("EntryActivity"), "onEntryFragmentsViewPagerScrollTimeout");
                activity.updateProperty(EntryActivity.isScrollingEntryFragmentsViewPagerProperty, false);
                return;
            }
            case 4:
                // The target thumbnail of a photo is still decoding 500 ms after it started.
                PhotoDrawable.onTargetThumbnailSlow((PhotoDrawable) first, (MediaInfo2) second);
                return;
            case 8:
                // Marks the hidden directory paths as loaded, so that getDetails stops waiting. No
                // store of hidden folder paths stands in the program; the empty path, which is
                // always hidden, is the one entry.
                synchronized (MediaDirectoryItem.lock) {
                    // notifyAll has to run inside the synchronized block, or it throws
                    // IllegalMonitorStateException.
                    MediaDirectoryItem.loadedPaths.add("");
                    MediaDirectoryItem.lock.notifyAll();
                }
                return;
            case 9:
                // Media of a general source went away: one removal event per id still gone.
                GeneralMediaSource.notifyRemovedMedia((ObjectRef) first, (GeneralMediaSource) second);
                return;
            case 10:
                // A synchronize of one media failed: it no longer counts as running, so the next
                // request for it starts a new one (a finished one is dropped the same way).
                ((GeneralMediaSource) first).synchronizingIds.remove((String) second);
                return;
            case 14: {
                // The cached states of the media sets, read from disk at start: each attached set
                // shows its restored snapshot until the first synchronization is done.
                MediaManagerImpl manager = (MediaManagerImpl) first;
                for (Object entry : ((Map) second).entrySet()) {
                    Map.Entry state = (Map.Entry) entry;
                    MediaSet2 mediaSet = manager.mediaSets.get((MediaSetKey) state.getKey());
                    // A state whose set is not in mediaSets is dropped without error.
                    if (mediaSet != null) {
                        mediaSet.restoreCachedState((JSONObject) state.getValue());
                    }
                }
                return;
            }
            case 15: {
                // Media went away: their metadata is dropped from the manager's metadata cache,
                // on the manager's metadata worker.
                MediaManagerImpl manager = (MediaManagerImpl) second;
                for (Object key : ((PooledMediaSet) first).keys) {
                    manager.metadataCache.removeByMediaKey((MediaKey) key);
                }
                return;
            }
            case 12: {
                // The segmentation module was installed; the processor can now run.
                SegmentationProcessor processor = (SegmentationProcessor) first;
                // installing is cleared before onModuleInstalled, so the callback already sees it
                // false.
                processor.installing = false;
                processor.onModuleInstalled();
                return;
            }
            case 24:
                // The window insets of the explore page are known: its scene-group grid is set up.
                ((ExploreFragment) first).onExploreRecyclerViewReady((RecyclerView) second);
                return;
            case 28:
                // The grid's empty view finished fading out: it leaves the layout.
                ((View) second).setVisibility(View.GONE);
                return;
            case 29: {
                // Shortly after the search got results again, their count is shown.
                MediaSearchFragment fragment = (MediaSearchFragment) second;
                fragment.setShowingResults(true);
                fragment.onResultsShown();
                return;
            }
            case 17: {
                // A chunk of media infos read by a synchronize, handed over to the source's thread.
                PlainList infos = (PlainList) second;
                ((MediaStoreMediaSource) first).onMediaInfoAddedOrUpdated(infos, true);
                ObjectPools.recycleList(infos);
                return;
            }
            case 18: {
                // Ids that a synchronize no longer found.
                MutableLongSet missingIds = (MutableLongSet) second;
                ((MediaStoreMediaSource) first).onMediaInfoRemoved(missingIds);
                ObjectPools.recycle(missingIds);
                return;
            }
            case 19: {
                // The last chunk of media infos of a synchronize.
                PlainList infos = (PlainList) ((ObjectRef) second).element;
                ((MediaStoreMediaSource) first).onMediaInfoAddedOrUpdated(infos, true);
                ObjectPools.recycleList(infos);
                return;
            }
            case 20:
                // A new capture reported by the camera, handled on the media source's thread.
                MediaStoreMediaSource.handleNewMediaCaptured((MediaStoreMediaSource) first, (Uri) second);
                return;
            case 21: {
                // A batch of faces loaded from the face store; the pooled list goes back after.
                PlainList faces = (PlainList) second;
                ((BeldatecFaceManager) first).onFacesAddedOrUpdated(faces, false);
                ObjectPools.recycleList(faces);
                return;
            }
            default:
                // Any kind without a case above throws, including gaps such as 5 to 7.
                throw new IllegalStateException("No action of kind " + kind + ".");
        }
    }
}
