package com.taltato.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.TextView;
import app.media2.MediaSetKey;
import com.taltato.gallery.activity.MediaSetSelectionActivity;
import com.taltato.gallery.harness.GalleryHarness;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 4 and 7: the Albums tab, its selection mode and the album picker, with two camera photos and a "Trip" folder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private GalleryHarness harness;
    private File volume;

    @Before
    public void setUp() throws IOException {
        File media = temp.newFolder("media");
        picture(new File(media, "red.png"), Color.RED);
        picture(new File(media, "blue.png"), Color.BLUE);
        File trip = new File(media, "Trip");
        trip.mkdirs();
        picture(new File(trip, "green.png"), Color.GREEN);
        volume = temp.newFolder("volume");
        harness = GalleryHarness.setUp(media, volume, true);
    }

    private static void picture(File file, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private List<String> shown(String idName) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; ; i++) {
            try {
                texts.add(((TextView) harness.view(idName + "#" + i)).getText().toString());
            } catch (IllegalStateException end) {
                return texts;
            }
        }
    }

    /** The texts of every shown text view, dialogs included. */
    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (android.view.View window : harness.windows()) {
            for (android.view.View view : GalleryHarness.shownViews(window)) {
                if (view instanceof TextView) {
                    texts.add(((TextView) view).getText().toString());
                }
            }
        }
        return texts;
    }

    private Activity startPicker() {
        harness.launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), MediaSetSelectionActivity.class.getName()));
        return harness.current();
    }

    /** Job 7 (new album from the picker): the typed name becomes a directory album under the volume. */
    @Test
    public void newAlbumNameBecomesADirectoryAlbum() {
        Activity picker = startPicker();
        harness.perform("menu:menu_create");
        harness.perform("text:text_input=Party");
        harness.perform("id:button1");
        MediaSetKey key = shadowOf(picker).getResultIntent().getParcelableExtra("media_set_key", MediaSetKey.class);
        assertTrue(key.id, key.id.endsWith("/Party"));
    }

    /** The rule job 7 rests on: an empty album name cannot be confirmed. */
    @Test
    public void emptyAlbumNameCannotBeConfirmed() {
        Activity picker = startPicker();
        harness.perform("menu:menu_create");
        assertFalse(harness.view("button1").isEnabled());
        harness.perform("text:text_input=Party");
        assertTrue(harness.view("button1").isEnabled());
        assertFalse(picker.isFinishing());
    }

    /** Job 4: the Albums tab lists the folders as albums; tapping one opens its grid. */
    @Test
    public void albumsTabOpensAnAlbumGrid() {
        harness.launch(null);
        harness.perform("id:entry_footer_albums");
        assertEquals(List.of("Camera", "Trip"), shown("title"));
        harness.perform("id:view_media_set_item_card#1");
        assertEquals(1, GalleryHarness.shownViews(harness.view("media_list_container")).stream()
                .filter(v -> v.getId() == harness.id("thumbnail")).count());
    }

    /** Job 7: a long press selects a photo; the footer's Delete, once confirmed, moves it to the media store's trash. */
    @Test
    public void selectedPhotoGoesToTrash() {
        harness.launch(null);
        harness.perform("id:entry_footer_albums");
        harness.perform("id:view_media_set_item_card#0");
        harness.perform("long:thumbnail");
        harness.perform("desc:Delete");
        assertTrue(texts().contains("Delete this photo?"));
        harness.perform("id:button1");
        Bundle args = new Bundle();
        args.putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_ONLY);
        try (Cursor trashed = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Files.getContentUri("external"), new String[] {"relative_path"}, args, null)) {
            assertEquals(1, trashed.getCount());
            trashed.moveToFirst();
            assertTrue(trashed.getString(0).startsWith("DCIM/Camera"));
        }
    }

    /** Job 7: "Add to album" on a selected photo opens the album picker; the photo is copied into the album picked. */
    @Test
    public void addToAlbumCopiesIntoThePickedAlbum() {
        harness.launch(null);
        harness.perform("id:entry_footer_albums");
        harness.perform("id:view_media_set_item_card#0");
        harness.perform("long:thumbnail");
        harness.perform("desc:Add to album");
        assertTrue(harness.current() instanceof MediaSetSelectionActivity);
        assertEquals(List.of("Trip"), shown("view_media_set_item_title"));
        harness.perform("id:view_media_set_item_card#0");
        assertEquals(2, new File(volume, "Pictures/Trip").list().length);
    }
}
