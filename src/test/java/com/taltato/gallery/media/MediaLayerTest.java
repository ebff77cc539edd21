/*
 * Drives the application's media manager against a temporary media volume that holds two camera
 * photos and one photo in a "Trip" folder. The tests cover trash, restore, permanent deletion,
 * favourites, folder counts, copy failure, taken-time order, scene group cached state and analysis
 * queueing. Each test gets a fresh harness from setUp. It acts either through harness.perform
 * selector strings ("id:", "desc:", "long:", "menu:") or by calling the manager directly. It then
 * calls GalleryHarness.settle so queued work finishes before it checks results through manager set
 * counts, trashed content-resolver rows or the files on disk.
 */
package com.taltato.gallery.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.exifinterface.media.ExifInterface;
import app.media2.AnalysisMode;
import app.media2.AnalysisStateHolder;
import app.media2.BaseMediaInfo;
import app.media2.MediaContentCacheKey;
import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.media2.MediaSet;
import app.media2.MediaSetKey;
import app.media2.ReadOnlyList;
import app.media2.SceneGroup;
import app.media2.SceneGroupMediaSet;
import app.media2.SortKey;
import app.media2.SortOrder;
import app.task.CancellationToken;
import app.task.Task;
import app.task.TaskState;
import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.activity.MediaViewerActivity;
import com.taltato.gallery.harness.GalleryHarness;
import com.taltato.gallery.view.FooterBar;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import stubs.mediastore.MediaStoreProvider;

/** Issue 8: the media layer (MediaManagerImpl over MediaStoreMediaSource) on two camera photos and a "Trip" folder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaLayerTest {
    /**
     * Each test gets its own media and volume directories, so files trashed or deleted in one test
     * never reach another.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Root of the files the tests inspect on disk; CAMERA_PATH and "Pictures/Trip" resolve against
     * it.
     */
    private File volume;
    private MediaManagerImpl manager;
    private GalleryHarness harness;

    @Before
    public void setUp() throws IOException {
        File media = GalleryHarness.pictures(temp.newFolder("media"));
        volume = temp.newFolder("volume");
        harness = GalleryHarness.setUp(media, volume, false);
        GalleryApplication app = (GalleryApplication) RuntimeEnvironment.getApplication();
        // Marks one started activity before the first settle, so the startup work settled below
        // runs with that count already in place.
        app.setProperty(GalleryApplication.startedActivityCountProperty, 1);
        GalleryHarness.settle();
        // Read only after settle, from the application's own field, so tests use the same manager
        // the UI uses.
        manager = app.mediaManager;
    }


    private int count(MediaSetKey key) {
        MediaSet info = manager.getMediaSetInfo(key);
        // A missing set gives -1 instead of a NullPointerException, so assertions tell a missing
        // set apart from an empty one.
        return info != null ? info.getMediaCount() : -1;
    }

    /** Rows of the media-store stand-in that are in its trash. */
    private int trashedRows() {
        Bundle args = new Bundle();
        // MATCH_ONLY limits the query to trashed rows, which a default MediaStore query leaves
        // out.
        args.putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_ONLY);
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Files.getContentUri("external"), new String[] {"_id"}, args, null)) {
            return cursor.getCount();
        }
    }

    /** Trashes the camera photos of these media-store ids through the media layer, then opens Albums > Recently deleted. */
    private void openRecentlyDeletedWith(String... ids) {
        for (String id : ids) {
            // The returned tasks are ignored; the assertion after settle checks their combined
            // effect.
            manager.deleteMediaAsync(new MediaKey("MediaStore", id), CancellationToken.NONE, 0L);
        }
        GalleryHarness.settle();
        // A failed trash shows up here, before any UI is opened, rather than later as a missing
        // thumbnail.
        assertEquals(ids.length, trashedRows());
        harness.launch(null);
        harness.perform("id:entry_footer_albums");
        harness.openAlbum("Recently deleted");
    }

    /** A photo trashed from the Photos grid lands in Recently deleted; the footer's Restore brings it back. */
    @Test
    public void trashedPhotoIsRestoredFromRecentlyDeleted() {
        harness.launch(null);
        // Long-pressing selects the first thumbnail; button1 below is the dialog's positive
        // button, which confirms.
        harness.perform("long:thumbnail");
        harness.perform("desc:Delete");
        harness.perform("id:button1");
        assertEquals(1, trashedRows());
        // The store and the manager's TRASH set must agree after the same delete.
        assertEquals(1, count(MediaSetKey.TRASH));
        harness.perform("id:entry_footer_albums");
        harness.openAlbum("Recently deleted");
        harness.perform("long:thumbnail");
        ((FooterBar) harness.view("entry_media_grid_footer")).overflowView.performClick();
        GalleryHarness.settle();
        harness.perform("desc:Restore");
        harness.perform("id:button1");
        assertEquals(0, trashedRows());
        assertEquals(0, count(MediaSetKey.TRASH));
        // The camera folder is back to both of its photos.
        assertEquals(2, count(new MediaSetKey(MediaSetType.DIRECTORY, GalleryHarness.CAMERA_PATH)));
    }

    /** Delete permanently in Recently deleted removes the photo's row and file. */
    @Test
    public void deletePermanentlyRemovesTheTrashedPhotoAndItsFile() {
        openRecentlyDeletedWith("1");
        harness.perform("long:thumbnail");
        harness.perform("desc:Delete permanently");
        harness.perform("id:button1");
        assertEquals(0, trashedRows());
        assertEquals(0, count(MediaSetKey.TRASH));
        // Of the three photos, the one deleted is gone; trashed items evidently don't count toward
        // ALL, since it was already 2 while trashed.
        assertEquals(2, count(MediaSetKey.ALL));
        // The camera directory held two files, so one remains after the photo and its file are
        // removed.
        assertEquals(1, new File(volume, GalleryHarness.CAMERA_PATH).list().length);
    }

    /** The empty-trash action of Recently deleted deletes every trashed photo. */
    @Test
    public void emptyingRecentlyDeletedDeletesEveryTrashedPhoto() {
        openRecentlyDeletedWith("1", "2");
        harness.perform("id:footer_menu_hand_gesture");
        harness.perform("id:button1");
        assertEquals(0, trashedRows());
        // Only the Trip photo is left once both camera photos are gone.
        assertEquals(1, count(MediaSetKey.ALL));
        assertEquals(0, new File(volume, GalleryHarness.CAMERA_PATH).list().length);
    }

    /** The viewer's favourite puts the photo in the Favourites album; unfavouriting takes it out. */
    @Test
    public void favouriteShowsInTheFavouritesSetUntilUnfavourited() {
        // Setting an explicit class opens the viewer straight on media id 1 instead of resolving
        // the VIEW intent.
        harness.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/images/media/1"))
                .setClassName("com.taltato.gallery", MediaViewerActivity.class.getName()));
        harness.perform("menu:menu_item_favorite");
        assertEquals(1, count(MediaSetKey.FAVORITE));
        // The same menu item toggles, so a second tap unfavourites.
        harness.perform("menu:menu_item_favorite");
        assertEquals(0, count(MediaSetKey.FAVORITE));
    }

    /** The trash job's own check: media the store does not have cannot be trashed. */
    @Test
    public void trashingMediaTheStoreDoesNotHaveFails() {
        // No row with id 99 exists in the store, so the trash job must fail itself.
        Task task = manager.deleteMediaAsync(new MediaKey("MediaStore", "99"), CancellationToken.NONE, 0L);
        GalleryHarness.settle();
        assertEquals(TaskState.FAILED, task.state);
        assertEquals("Media 99 not found.", task.getError().getMessage());
        // Nothing was trashed as a side effect of the failure.
        assertEquals(0, trashedRows());
    }

    @Test
    public void folderIsListedAsADirectoryAlbumWithItsCount() {
        MediaSetKey trip = new MediaSetKey(MediaSetType.DIRECTORY, "Pictures/Trip");
        assertTrue(manager.getMediaSetKeys().toString(), manager.hasMediaSet(trip));
        assertEquals(1, count(trip));
        assertEquals(2, count(new MediaSetKey(MediaSetType.DIRECTORY, GalleryHarness.CAMERA_PATH)));
        // 2 camera photos + 1 Trip photo = 3.
        assertEquals(3, count(MediaSetKey.ALL));
    }

    @Test
    public void copyFromAnUnknownSourceFails() {
        // "nowhere" names no media source, so the copy must fail with IllegalArgumentException.
        Task task = manager.copyMediaAsync(new MediaKey("nowhere", "1"), "Pictures/Trip", CancellationToken.NONE, 0L);
        GalleryHarness.settle();
        assertEquals(TaskState.FAILED, task.state);
        assertTrue(task.getError() instanceof IllegalArgumentException);
        // The target folder still holds only its one photo.
        assertEquals(1, count(new MediaSetKey(MediaSetType.DIRECTORY, "Pictures/Trip")));
    }

    /** A set's list by date taken, newest first (the grid's and the filmstrip's order), puts a photo taken in 2020 but modified last after the others. */
    @Test
    public void takenTimeOrderPutsAPhotoTakenLongAgoButModifiedLastAfterTheOthers() throws IOException {
        File old = new File(volume, GalleryHarness.CAMERA_PATH + "/old.jpg");
        try (FileOutputStream out = new FileOutputStream(old)) {
            // Written as JPEG so ExifInterface can save the date taken into the file.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(old.getPath());
        // The date taken is years older than the other photos, but the file is modified last.
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2020:01:01 10:00:00");
        exif.saveAttributes();
        MediaStoreProvider.scanFile(old.getPath());
        GalleryHarness.settle();
        GalleryHarness.settle(); // the partial synchronization waits a second after the change
        List<String> titles = new ArrayList<>();
        try (ReadOnlyList list = manager.openMediaInfoList(new MediaSetKey(MediaSetType.DIRECTORY, GalleryHarness.CAMERA_PATH),
                SortKey.TAKEN_TIME, SortOrder.DESCENDING)) {
            for (int i = 0; i < list.size(); i++) {
                titles.add(((MediaInfo2) list.get(i)).getTitle());
            }
        }
        // Newest taken first: old.jpg sorts last even though its modification time is the newest.
        assertEquals("[blue.png, red.png, old.jpg]", titles.toString());
    }

    /** A scene group set still on its restored cached state saves the restored preview items again, not its still empty live bookmarks. */
    @Test
    public void aSceneGroupSetOnItsCachedStateSavesTheRestoredPreviewItems() throws JSONException {
        JSONObject saved = new JSONObject();
        try (ReadOnlyList list = manager.openMediaInfoList(new MediaSetKey(MediaSetType.DIRECTORY, GalleryHarness.CAMERA_PATH),
                SortKey.TAKEN_TIME, SortOrder.DESCENDING)) {
            // Fed one media item from the camera list while that list is still open.
            SceneGroupMediaSet live = new SceneGroupMediaSet(manager, SceneGroup.ANIMALS);
            live.onMediaAdded((MediaInfo2) list.get(0));
            live.saveCachedState(saved);
        }
        // The live set saves its one bookmark under "bmk".
        assertEquals(1, saved.getJSONArray("bmk").length());
        // Restored from the saved state only; it never receives live media, so its live bookmarks
        // stay empty.
        SceneGroupMediaSet restored = new SceneGroupMediaSet(manager, SceneGroup.ANIMALS);
        restored.restoreCachedState(saved);
        JSONObject savedAgain = new JSONObject();
        restored.saveCachedState(savedAgain);
        assertTrue(savedAgain.has("bmk"));
        // Saving again must write back the one restored entry, not an empty array.
        assertEquals(1, savedAgain.getJSONArray("bmk").length());
    }

    /** A photo waiting for background analysis that is rewritten stays queued with its new content. */
    @Test
    public void aRewrittenPhotoWaitsForAnalysisWithItsNewContent() throws IOException {
        GalleryApplication app = (GalleryApplication) RuntimeEnvironment.getApplication();
        // Cast to the implementation to reach its per-mode media queues.
        MediaAnalysisManagerImpl analysis = (MediaAnalysisManagerImpl) app.getComponent(AnalysisStateHolder.class);
        // Lets the analysis manager queue the existing media before the file is rewritten.
        GalleryHarness.settle();
        MediaKey key = new MediaKey("MediaStore", "1");
        String path = ((BaseMediaInfo) manager.getMediaInfo(key)).getDataPath();
        try (FileOutputStream out = new FileOutputStream(path)) {
            // A larger PNG changes both content and format, so its cache key differs from the
            // original.
            Bitmap.createBitmap(128, 96, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaStoreProvider.scanFile(path);
        GalleryHarness.settle();
        GalleryHarness.settle();
        // The BACKGROUND queue entry for this key must equal a cache key built from the media info
        // refreshed after the rescan.
        assertEquals(new MediaContentCacheKey(manager.getMediaInfo(key)),
                analysis.mediaQueues[AnalysisMode.BACKGROUND.ordinal()].get(key));
    }
}
