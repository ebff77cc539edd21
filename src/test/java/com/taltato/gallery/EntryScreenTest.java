/*
 * Runs the launcher and the camera review activity under Robolectric against a media folder of
 * small one-colour PNGs, one per colour passed to start, and inspects the laid-out views. The
 * Photos grid is reached through the EntryMediaGridFragment found among EntryActivity's fragments,
 * whose currentViewMode property gives the zoom level. Pinches, swipes and taps go through
 * GalleryHarness.perform. The kept zoom level lives in default shared preferences under
 * EntryMediaGridViewModel.view_mode. Tests either seed that value before launch or read it back
 * after a gesture.
 */
package com.taltato.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.gallery.filter.ViewMode2;
import app.media2.MediaKey;
import com.taltato.gallery.activity.CameraFilmstripActivity;
import com.taltato.gallery.activity.EntryActivity;
import com.taltato.gallery.fragment.EntryMediaGridFragment;
import com.taltato.gallery.fragment.FilmstripFragment;
import com.taltato.gallery.fragment.MediaGridFragment;
import com.taltato.gallery.harness.GalleryHarness;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The launcher's Photos tab (the grid of the entry media set) and the camera's review. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EntryScreenTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Starts the launcher with no intent; the number of colours is the number of pictures.
     */
    private GalleryHarness start(int... colors) throws Exception {
        return start(null, colors);
    }

    /** The camera's pictures drawn in the given colours, then the launcher's start (or intent's, if given). */
    private GalleryHarness start(Intent intent, int... colors) throws Exception {
        File media = temp.newFolder("media");
        // Each picture is 16 by 12 px in one colour and is named by its index.
        for (int i = 0; i < colors.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            try (FileOutputStream out = new FileOutputStream(new File(media, "picture" + i + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        GalleryHarness harness = GalleryHarness.setUp(media, temp.newFolder("volume"), true);
        // A null intent launches the launcher, which the one-argument start relies on.
        harness.launch(intent);
        return harness;
    }

    private static EntryMediaGridFragment photos(GalleryHarness harness) {
        EntryMediaGridFragment photos = null;
        // The loop keeps the last EntryMediaGridFragment it meets, so the result is null if there
        // is none and the last one if there are several.
        for (androidx.fragment.app.Fragment f : ((EntryActivity) harness.current()).getSupportFragmentManager().getFragments()) {
            photos = f instanceof EntryMediaGridFragment ? (EntryMediaGridFragment) f : photos;
        }
        return photos;
    }

    /** The launcher opens on the Photos tab: its grid, by day, the day's date header above the pictures. */
    @Test
    public void launcherShowsThePhotosGridWithItsDateHeader() throws Exception {
        GalleryHarness harness = start(Color.RED, Color.BLUE);
        assertTrue(harness.current() instanceof EntryActivity);
        ViewGroup container = (ViewGroup) harness.view("media_list_container");
        // The day-level grid is taken to be the container's first child.
        RecyclerView grid = (RecyclerView) container.getChildAt(0);
        assertEquals(View.VISIBLE, harness.view("entry_footer_photos").getVisibility());
        assertEquals(ViewMode2.DAY, photos(harness).getPropertyValue(MediaGridFragment.currentViewMode));
        // Three items for two pictures: one date header plus one cell per picture, since both were
        // written today.
        assertEquals(3, grid.getAdapter().getItemCount());
        // Child 0 is the header row, found by its badge view.
        TextView date = grid.getChildAt(0).findViewById(R.id.badge);
        assertEquals("Today", date.getText().toString());
        for (int i = 1; i <= 2; i++) {
            View cell = grid.getChildAt(i).findViewById(R.id.thumbnail);
            // A cell's top is relative to its row, so the row's top is added; with whole pixels,
            // "> bottom - 1" means at or below the header's bottom, so touching it is allowed.
            assertTrue(cell.getWidth() > 0 && cell.getTop() + grid.getChildAt(i).getTop() > grid.getChildAt(0).getBottom() - 1);
        }
    }

    /** The grid opens at the zoom level kept in EntryMediaGridViewModel.view_mode; a kept YEAR opens as MONTH. */
    @Test
    public void keptZoomLevelIsRestoredAndYearOpensAsMonth() throws Exception {
        // commit writes synchronously, so the value is in place before the launch reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("EntryMediaGridViewModel.view_mode", "YEAR").commit();
        // One picture is enough; only the rewritten preference is checked.
        start(Color.GREEN);
        assertEquals("MONTH", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("EntryMediaGridViewModel.view_mode", null));
    }

    /** A pinch closes the grid from days to months and spreading goes back; the level is kept. */
    @Test
    public void pinchChangesTheZoomLevelAndKeepsIt() throws Exception {
        GalleryHarness harness = start(Color.RED, Color.BLUE);
        harness.perform("pinch:media_list_container=in");
        assertEquals(ViewMode2.MONTH, photos(harness).getPropertyValue(MediaGridFragment.currentViewMode));
        // The header badge follows the level: "Today" at DAY, "This month" at MONTH.
        assertEquals("This month", ((TextView) harness.view("badge")).getText().toString());
        assertEquals("MONTH", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("EntryMediaGridViewModel.view_mode", null));
        // Pinching out goes back one level, here from MONTH to DAY.
        harness.perform("pinch:media_list_container=out");
        assertEquals(ViewMode2.DAY, photos(harness).getPropertyValue(MediaGridFragment.currentViewMode));
    }

    /** Pinched in past months, the grid shows the Year level: its rows have a height and show the years' pictures. */
    @Test
    public void pinchInToTheYearLevelShowsItsCells() throws Exception {
        File media = temp.newFolder("media");
        for (int i = 0; i < 3; i++) {
            File picture = new File(media, "picture" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                // Blank bitmaps are enough, since only the dates matter here.
                Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Picture i is i * 400 days old: 0, 400 and 800 days, so each falls in a different
            // calendar year. The 400L keeps the product in long arithmetic, because 800 days in
            // ms, 69,120,000,000, overflows an int.
            picture.setLastModified(System.currentTimeMillis() - i * 400L * 24 * 3_600_000); // over a year apart
        }
        GalleryHarness harness = GalleryHarness.setUp(media, temp.newFolder("volume"), true);
        harness.launch(null);
        // Two pinches in: DAY to MONTH, then MONTH to YEAR.
        harness.perform("pinch:media_list_container=in");
        harness.perform("pinch:media_list_container=in");
        assertEquals(ViewMode2.YEAR, photos(harness).getPropertyValue(MediaGridFragment.currentViewMode));
        // At YEAR the heading is read from the view date, not badge.
        assertEquals("This year", ((TextView) harness.view("date")).getText().toString());
        ViewGroup container = (ViewGroup) harness.view("media_list_container");
        // Lists that are not shown are skipped; every row of a shown list must have a height.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof RecyclerView && container.getChildAt(i).isShown()) { // each level has its own list
                RecyclerView grid = (RecyclerView) container.getChildAt(i);
                for (int row = 0; row < grid.getChildCount(); row++) {
                    assertTrue("row " + row + " of the Year level is 0 px high", grid.getChildAt(row).getHeight() > 0);
                }
            }
        }
        for (int i = 0; i < 2; i++) { // a year's cell shows its picture in the view "image"
            // harness.view throws IllegalStateException when no view matches, as AlbumsTest's
            // shown helper relies on, so image#0 and image#1 must both exist.
            assertTrue(harness.view("image#" + i).getHeight() > 0);
        }
    }

    /** Scrolled down, the day's date stays on top (sticky header); a tap on the Photos tab scrolls back to the top. */
    @Test
    public void stickyDateHeaderWhileScrolledAndPhotosTabScrollsToTop() throws Exception {
        int[] colors = new int[40];
        for (int i = 0; i < colors.length; i++) {
            // Forty distinct colours: red rises by 6 and blue falls by 4 per index, from
            // rgb(0,100,200) to rgb(234,100,44), enough pictures for a 300 px scroll.
            colors[i] = Color.rgb(i * 6, 100, 200 - i * 4);
        }
        GalleryHarness harness = start(colors);
        RecyclerView grid = (RecyclerView) ((ViewGroup) harness.view("media_list_container")).getChildAt(0);
        // scrollBy moves the list directly, without a gesture; settle lets layout and the header
        // catch up.
        grid.scrollBy(0, 300);
        GalleryHarness.settle();
        // The first child is no longer the header at position 0, so the "Today" badge found next
        // can only come from the sticky header.
        assertTrue(grid.getChildAdapterPosition(grid.getChildAt(0)) > 0);
        assertEquals("Today", ((TextView) harness.view("badge")).getText().toString());
        // A tap on the Photos tab while it is already selected is what scrolls back.
        harness.perform("id:entry_footer_photos");
        assertEquals(0, grid.getChildAdapterPosition(grid.getChildAt(0)));
    }

    /** The camera's review of a new picture in secure mode; its grid menu opens the entry screen. */
    @Test
    public void cameraReviewInSecureModeOpensTheEntryScreenFromItsGridMenu() throws Exception {
        // Secure mode with an id list naming only 1 limits the filmstrip to that picture, as the
        // media count of 1 below confirms.
        Intent review = new Intent().setClassName(RuntimeEnvironment.getApplication(), CameraFilmstripActivity.class.getName())
                .setDataAndType(Uri.parse("content://media/external/images/media/1"), "image/png")
                .putExtra("com.taltato.gallery.api.secure_mode", true)
                .putExtra("com.taltato.gallery.api.secure_mode_ids", new String[] {"1"});
        GalleryHarness harness = start(review, Color.RED, Color.BLUE);
        CameraFilmstripActivity camera = (CameraFilmstripActivity) harness.current();
        // The key's source is MediaStore and its id is the data Uri's trailing 1.
        assertEquals(new MediaKey("MediaStore", "1"), camera.currentMedia);
        assertEquals(1, (int) ((FilmstripFragment) camera.fragment).getPropertyValue(FilmstripFragment.mediaCount));
        harness.perform("id:media_list_container");
        harness.perform("menu:grid_menu");
        assertTrue(harness.current() instanceof EntryActivity);
    }

    /** Without the secure-mode extras, the camera's review opens on the new picture among the camera set's media. */
    @Test
    public void cameraReviewShowsTheCameraSetAroundTheNewPicture() throws Exception {
        Intent review = new Intent().setClassName(RuntimeEnvironment.getApplication(), CameraFilmstripActivity.class.getName())
                .setDataAndType(Uri.parse("content://media/external/images/media/1"), "image/png");
        GalleryHarness harness = start(review, Color.RED, Color.BLUE);
        CameraFilmstripActivity camera = (CameraFilmstripActivity) harness.current();
        assertEquals(new MediaKey("MediaStore", "1"), camera.currentMedia);
        // Without the id list the count is the whole camera set, here both pictures.
        assertEquals(2, (int) ((FilmstripFragment) camera.fragment).getPropertyValue(FilmstripFragment.mediaCount));
    }

    /** A swipe through a long Photos grid shows the fast scroller's thumb on its track. */
    @Test
    public void swipeThroughALongGridShowsTheFastScrollThumb() throws Exception {
        int[] colors = new int[60];
        for (int i = 0; i < colors.length; i++) {
            // Sixty colours: red up by 4 and blue down by 3 per index, ending at rgb(236,100,23).
            colors[i] = Color.rgb(i * 4, 100, 200 - i * 3);
        }
        GalleryHarness harness = start(colors);
        harness.perform("swipe:media_list_container=up");
        View thumb = harness.view("image_viewer_slider");
        View track = (View) thumb.getParent();
        // The track's usable height is its height less top and bottom padding; the thumb must be
        // shorter than that to move along it.
        assertTrue("track " + (track.getHeight() - track.getPaddingTop() - track.getPaddingBottom()) + " px, thumb " + thumb.getHeight() + " px",
                track.getHeight() - track.getPaddingTop() - track.getPaddingBottom() > thumb.getHeight());
        // Alpha 1 within 0.01 means the thumb is fully shown, not fading in or out.
        assertEquals(1f, thumb.getAlpha(), 0.01f);
    }

}
