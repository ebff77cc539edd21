/*
 * Runs copy, move, hide and unhide on the media manager against a temporary volume, first by
 * direct calls and then through taps in the launched app. Before each test, setUp builds the
 * pictures and the volume with the harness, takes the application's media manager, switches on two
 * of its flags and settles pending work. Each result is checked two ways: by the file names found
 * on disk under the volume, and by the media counts the manager reports for the camera, Trip and
 * hidden sets. The camera set starts with two photos and Trip with one, as the counts asserted
 * after each change show.
 */
package com.taltato.gallery.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.media2.MediaKey;
import app.media2.MediaSet;
import app.media2.MediaSetKey;
import app.task.CancellationToken;
import app.task.Task;
import app.task.TaskState;
import app.util.MediaStoreQueries;
import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.harness.GalleryHarness;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Issue 8: copy, move, hide and unhide through the media manager and the media store source, on
 * two camera photos (blue.png is MediaStore:1) and a "Trip" folder, with the media proxy app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaFilesTest {
    /**
     * Used both to act on the photo and, through MediaSources.findSource, to reach the store
     * source that owns it.
     */
    private static final MediaKey BLUE = new MediaKey("MediaStore", "1");
    /**
     * Directory sets are keyed by their path relative to the volume root, the same paths files()
     * lists on disk.
     */
    private static final MediaSetKey CAMERA = new MediaSetKey(MediaSetType.DIRECTORY, GalleryHarness.CAMERA_PATH);
    private static final MediaSetKey TRIP = new MediaSetKey(MediaSetType.DIRECTORY, "Pictures/Trip");
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Root of the temporary storage volume; files() resolves folder paths against it.
     */
    private File volume;
    private GalleryHarness harness;
    private MediaManagerImpl manager;

    @Before
    public void setUp() throws IOException {
        File media = GalleryHarness.pictures(temp.newFolder("media"));
        volume = temp.newFolder("volume");
        harness = GalleryHarness.setUp(media, volume, true);
        GalleryApplication app = (GalleryApplication) RuntimeEnvironment.getApplication();
        manager = app.mediaManager;
        // The app looks for the proxy app when Robolectric creates it, before the harness installs it.
        manager.proxySupported = true;
        manager.volumeNameSupported = true;
        app.setProperty(GalleryApplication.startedActivityCountProperty, 1);
        // Runs pending work once the flags and the started-activity count are set, so each test
        // begins from a settled state.
        GalleryHarness.settle();
    }


    /**
     * Settles up to five times and stops as soon as the task reports completion; a task still
     * running after five rounds is returned as it is, and the caller's state assertion then fails.
     */
    private static Task finish(Task task) {
        for (int i = 0; i < 5 && !task.isCompleted(); i++) {
            GalleryHarness.settle();
        }
        return task;
    }

    /**
     * Returns -1 when the manager has no info for the set, which keeps a missing set apart from an
     * empty one with a count of 0.
     */
    private int count(MediaSetKey key) {
        MediaSet info = manager.getMediaSetInfo(key);
        return info != null ? info.getMediaCount() : -1;
    }

    /**
     * A folder that is missing or cannot be listed gives an empty list instead of null, so the
     * assertions on contains and size still work.
     */
    private List<String> files(String folder) {
        String[] names = new File(volume, folder).list();
        return names != null ? Arrays.asList(names) : List.of();
    }

    private MediaStoreMediaSource source() {
        return (MediaStoreMediaSource) MediaSources.findSource(manager, BLUE);
    }

    @Test
    public void copyToAnotherAlbumMakesAFileThere() {
        // A copy keeps its source: the camera folder and count stay at 2 while Trip goes from 1 to
        // 2.
        Task task = finish(manager.copyMediaAsync(BLUE, "Pictures/Trip", CancellationToken.NONE, 0L));
        assertEquals(TaskState.SUCCEEDED, task.state);
        assertTrue(files("Pictures/Trip").contains("blue.png"));
        assertTrue(files(GalleryHarness.CAMERA_PATH).contains("blue.png"));
        assertEquals(2, count(TRIP));
        assertEquals(2, count(CAMERA));
    }

    @Test
    public void moveIntoAnInvalidDirectoryIsRefusedAndTheFileStays() {
        // The root path is rejected, so the task fails with IllegalArgumentException and blue.png
        // and the camera count stay unchanged.
        Task task = finish(manager.moveMediaAsync(BLUE, "/", CancellationToken.NONE));
        assertEquals(TaskState.FAILED, task.state);
        assertTrue(task.getError() instanceof IllegalArgumentException);
        assertTrue(files(GalleryHarness.CAMERA_PATH).contains("blue.png"));
        assertEquals(2, count(CAMERA));
    }

    @Test
    public void hiddenMediaComeBackWhereTheyWereWhenUnhidden() {
        // Folder name, relative to the volume, where hidden files are put; files() lists it
        // directly.
        String hiddenDir = manager.getDocumentVolumeName();
        Task hide = finish(MediaStoreQueries.setDrareVia(source(), 1L, true, CancellationToken.NONE));
        assertEquals(TaskState.SUCCEEDED, hide.state);
        // One more settle after the task completes, so the set counts reflect the change before
        // they are read.
        GalleryHarness.settle();
        // Hiding takes blue.png out of the camera folder: only red.png remains, the camera count
        // drops from 2 to 1 and the hidden set holds 1.
        assertEquals(List.of("red.png"), files(GalleryHarness.CAMERA_PATH));
        assertEquals(1, count(MediaSetKey.HIDDEN));
        assertEquals(1, count(CAMERA));
        // The file goes under a random name, its record into the store encrypted with DataCrypto's key.
        assertEquals(3, files(hiddenDir).size());
        assertTrue(manager.getMediaInfo(BLUE).isHidden());

        Task unhide = finish(MediaStoreQueries.setDrareVia(source(), 1L, false, CancellationToken.NONE));
        assertEquals(TaskState.SUCCEEDED, unhide.state);
        GalleryHarness.settle();
        assertTrue(files(GalleryHarness.CAMERA_PATH).contains("blue.png"));
        // After unhide only the .nomedia marker is left, so both extra entries written on hide
        // have been removed.
        assertEquals(List.of(".nomedia"), files(hiddenDir));
        assertEquals(0, count(MediaSetKey.HIDDEN));
        assertEquals(2, count(CAMERA));
        assertFalse(manager.getMediaInfo(BLUE).isHidden());
    }

    @Test
    public void copyFromTheSelectionFooterDuplicatesInPlace() {
        // The UI tests launch with no intent and act through harness selectors; the first album
        // card opened here is Trip, as the assertions on Trip show.
        harness.launch(null);
        harness.perform("id:entry_footer_albums");
        harness.perform("id:view_media_set_item_card#0");
        harness.perform("long:thumbnail");
        harness.perform("desc:Copy");
        GalleryHarness.settle();
        // A copy made from the selection stays in the same album, so Trip goes from its one file,
        // green.png, to two.
        assertEquals(2, files("Pictures/Trip").size());
        assertTrue(files("Pictures/Trip").contains("green.png"));
        assertEquals(2, count(TRIP));
    }

    @Test
    public void moveFromThePhotosFooterIntoTheAlbumPicked() {
        harness.launch(null);
        harness.perform("long:thumbnail");
        harness.perform("desc:Move to album");
        // Card 2 is the album picked as the destination; the move leaves one file in the camera
        // folder and two in Trip.
        harness.perform("id:view_media_set_item_card#2");

        GalleryHarness.settle();
        assertEquals(1, files(GalleryHarness.CAMERA_PATH).size());
        assertEquals(2, files("Pictures/Trip").size());
        assertEquals(2, count(TRIP));
    }

    @Test
    public void hideFromTheAlbumFooterTakesThePhotoIntoTheHiddenSet() {
        harness.launch(null);
        harness.perform("id:entry_footer_albums");
        harness.perform("id:view_media_set_item_card#0");
        harness.perform("long:thumbnail");
        harness.perform("desc:Hide");
        GalleryHarness.settle();
        // Hiding Trip's only photo leaves the folder empty and adds the photo to the hidden set.
        assertEquals(List.of(), files("Pictures/Trip"));
        assertEquals(1, count(MediaSetKey.HIDDEN));
    }
}
