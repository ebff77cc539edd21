package com.taltato.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import androidx.fragment.app.FragmentActivity;
import app.media2.MediaInfo2;
import app.media2.MediaKey;
import com.taltato.gallery.activity.MediaViewerActivity;
import com.taltato.gallery.fragment.FilmstripFragment;
import com.taltato.gallery.harness.GalleryHarness;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The viewer: MediaViewerActivity started by another app's VIEW of a media-store content URI. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** Two camera pictures (ids 1 and 2 in the media-store stand-in), then the viewer on the URI. */
    private GalleryHarness startViewer(String uri) throws Exception {
        File media = temp.newFolder("media");
        int[] colors = {Color.BLUE, Color.RED};
        for (int i = 0; i < colors.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            try (FileOutputStream out = new FileOutputStream(new File(media, "photo" + i + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        GalleryHarness harness = GalleryHarness.setUp(media, temp.newFolder("volume"), false);
        harness.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                .setClassName("com.taltato.gallery", MediaViewerActivity.class.getName()));
        return harness;
    }

    @Test
    public void viewOfContentUriShowsThatMediaInTheFilmstrip() throws Exception {
        GalleryHarness harness = startViewer("content://media/external/images/media/1");

        Activity viewer = harness.current();
        assertTrue(viewer instanceof MediaViewerActivity);
        FilmstripFragment filmstrip = (FilmstripFragment) ((FragmentActivity) viewer).getSupportFragmentManager()
                .getFragments().get(0);
        assertEquals("MediaStore:1", String.valueOf(filmstrip.getPropertyValue(FilmstripFragment.initialMediaKey)));
        assertEquals(2, (int) (Integer) filmstrip.getPropertyValue(FilmstripFragment.mediaCount));
    }

    @Test
    public void favouriteMenuOfTheViewerMarksTheMediaInTheMediaStore() throws Exception {
        GalleryHarness harness = startViewer("content://media/external/images/media/1");

        FilmstripFragment filmstrip = (FilmstripFragment) ((FragmentActivity) harness.current())
                .getSupportFragmentManager().getFragments().get(0);
        MediaKey shown = ((MediaInfo2) filmstrip.getPropertyValue(FilmstripFragment.currentMediaInfo)).getKey();
        harness.perform("menu:menu_item_favorite");

        try (Cursor cursor = harness.current().getContentResolver().query(
                Uri.parse("content://media/external/images/media/" + shown.mediaId), new String[] {"is_favorite"}, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(1, cursor.getInt(0));
        }
    }

    @Test
    public void viewOfUriOutsideTheMediaStoreIsCancelled() throws Exception {
        GalleryHarness harness = startViewer("content://com.example.other/pictures/1");

        assertNull(harness.current());
    }
}
