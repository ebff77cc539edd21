package com.taltato.gallery.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import app.media2.MediaKey;
import app.media2.MediaSet;
import app.media2.MediaSetKey;
import app.task.CancellationToken;
import app.task.Task;
import app.task.TaskState;
import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.harness.GalleryHarness;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 8: the media layer (MediaManagerImpl over MediaStoreMediaSource) on two camera photos and a "Trip" folder. */
@RunWith(RobolectricTestRunner.class)
public class MediaLayerTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private File volume;
    private MediaManagerImpl manager;

    @Before
    public void setUp() throws IOException {
        File media = temp.newFolder("media");
        picture(new File(media, "red.png"), Color.RED);
        picture(new File(media, "blue.png"), Color.BLUE);
        File trip = new File(media, "Trip");
        trip.mkdirs();
        picture(new File(trip, "green.png"), Color.GREEN);
        volume = temp.newFolder("volume");
        GalleryHarness.setUp(media, volume, false);
        GalleryApplication app = (GalleryApplication) RuntimeEnvironment.getApplication();
        app.setProperty(GalleryApplication.startedActivityCountProperty, 1);
        GalleryHarness.settle();
        manager = app.mediaManager;
    }

    private static void picture(File file, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private int count(MediaSetKey key) {
        MediaSet info = manager.getMediaSetInfo(key);
        return info != null ? info.getMediaCount() : -1;
    }

    @Test
    public void folderIsListedAsADirectoryAlbumWithItsCount() {
        MediaSetKey trip = new MediaSetKey(MediaSetType.DIRECTORY, "Pictures/Trip");
        assertTrue(manager.getMediaSetKeys().toString(), manager.hasMediaSet(trip));
        assertEquals(1, count(trip));
        assertEquals(2, count(new MediaSetKey(MediaSetType.DIRECTORY, GalleryHarness.CAMERA_PATH)));
        assertEquals(3, count(MediaSetKey.ALL));
    }

    @Test
    public void copyFromAnUnknownSourceFails() {
        Task task = manager.copyMediaAsync(new MediaKey("nowhere", "1"), "Pictures/Trip", CancellationToken.NONE, 0L);
        GalleryHarness.settle();
        assertEquals(TaskState.FAILED, task.state);
        assertTrue(task.getError() instanceof IllegalArgumentException);
        assertEquals(1, count(new MediaSetKey(MediaSetType.DIRECTORY, "Pictures/Trip")));
    }
}
