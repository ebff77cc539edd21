package com.taltato.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import app.gallery.filter.ViewMode2;
import com.taltato.gallery.activity.EntryActivity;
import com.taltato.gallery.fragment.EntryMediaGridFragment;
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

/** The launcher's Photos tab: the grid of the entry media set. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EntryScreenTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private GalleryHarness start(int... colors) throws Exception {
        File media = temp.newFolder("media");
        for (int i = 0; i < colors.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            try (FileOutputStream out = new FileOutputStream(new File(media, "picture" + i + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        GalleryHarness harness = GalleryHarness.setUp(media, temp.newFolder("volume"), true);
        harness.launch(null);
        return harness;
    }

    /** Job 1: the launcher opens on the Photos tab: its grid, by day, in the page's list container. */
    @Test
    public void launcherShowsThePhotosGrid() throws Exception {
        GalleryHarness harness = start(Color.RED, Color.BLUE);
        assertTrue(harness.current() instanceof EntryActivity);
        ViewGroup container = (ViewGroup) harness.view("media_list_container");
        RecyclerView grid = (RecyclerView) container.getChildAt(0);
        assertTrue(grid.getWidth() > 0 && grid.getAdapter() != null);
        assertEquals(View.VISIBLE, harness.view("entry_footer_photos").getVisibility());
        EntryMediaGridFragment photos = null;
        for (androidx.fragment.app.Fragment f : ((EntryActivity) harness.current()).getSupportFragmentManager().getFragments()) {
            photos = f instanceof EntryMediaGridFragment ? (EntryMediaGridFragment) f : photos;
        }
        assertEquals(ViewMode2.DAY, photos.getPropertyValue(MediaGridFragment.currentViewMode));
    }

    /** Job 2: the grid opens at the zoom level kept in EntryMediaGridViewModel.view_mode; a kept YEAR opens as MONTH. */
    @Test
    public void keptZoomLevelIsRestoredAndYearOpensAsMonth() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("EntryMediaGridViewModel.view_mode", "YEAR").commit();
        start(Color.GREEN);
        assertEquals("MONTH", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("EntryMediaGridViewModel.view_mode", null));
    }
}
