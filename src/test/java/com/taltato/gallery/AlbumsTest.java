package com.taltato.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import app.gallery.ui.BindingHolder;
import app.gallery.ui.HolderListAdapter;
import app.media2.MediaSet;
import app.media2.MediaSetKey;
import com.taltato.gallery.activity.MediaSelectionActivity;
import com.taltato.gallery.activity.MediaSetSelectionActivity;
import com.taltato.gallery.harness.GalleryHarness;
import java.io.File;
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

/** The Albums tab, its selection mode, an album's grid and the album picker, with two camera photos and a "Trip" folder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private GalleryHarness harness;
    private File volume;

    @Before
    public void setUp() throws IOException {
        // The media folder gets the harness's pictures; renames, deletes and copies below are
        // checked as files under volume.
        File media = GalleryHarness.pictures(temp.newFolder("media"));
        volume = temp.newFolder("volume");
        harness = GalleryHarness.setUp(media, volume, true);
    }


    /** One media is in the media store's trash, and it came from the folder given. */
    private static void assertOneTrashedUnder(String folder) {
        Bundle args = new Bundle();
        // MATCH_ONLY limits the query to trashed rows, so a count of 1 means exactly one media is
        // in the trash.
        args.putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_ONLY);
        try (Cursor trashed = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Files.getContentUri("external"), new String[] {"relative_path"}, args, null)) {
            assertEquals(1, trashed.getCount());
            trashed.moveToFirst();
            // The trashed row's relative_path must begin with the folder, for example
            // "Pictures/Trip".
            assertTrue(trashed.getString(0).startsWith(folder));
        }
    }

    /** The media shown first in the open grid (the element its first thumbnail's holder is bound to). */
    private Object firstShownMedia() {
        android.view.View thumbnail = harness.view("thumbnail");
        // The thumbnail sits three parents below its RecyclerView; a change to the cell layout
        // must change this walk.
        RecyclerView list = (RecyclerView) thumbnail.getParent().getParent().getParent();
        return ((BindingHolder) list.findContainingViewHolder(thumbnail)).element;
    }

    private List<String> shown(String idName) {
        List<String> texts = new ArrayList<>();
        // The loop has no bound: it ends only at the first index for which harness.view throws
        // IllegalStateException.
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
        // Every window is walked, so texts in dialogs such as "Delete album?" and "1 selected" are
        // found too.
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

    /** New album from the picker: the typed name becomes a directory album under the volume. */
    @Test
    public void newAlbumNameBecomesADirectoryAlbum() {
        Activity picker = startPicker();
        harness.perform("menu:menu_create");
        harness.perform("text:text_input=Party");
        harness.perform("id:button1");
        // The picker returns the chosen set's key in its result intent under "media_set_key".
        MediaSetKey key = shadowOf(picker).getResultIntent().getParcelableExtra("media_set_key", MediaSetKey.class);
        assertTrue(key.id, key.id.endsWith("/Party"));
    }

    /** The rule an album's creation rests on: an empty album name cannot be confirmed. */
    @Test
    public void emptyAlbumNameCannotBeConfirmed() {
        Activity picker = startPicker();
        harness.perform("menu:menu_create");
        // The dialog's positive button stays disabled until a name is typed.
        assertFalse(harness.view("button1").isEnabled());
        harness.perform("text:text_input=Party");
        assertTrue(harness.view("button1").isEnabled());
        // Typing a name does not confirm it: the picker stays open.
        assertFalse(picker.isFinishing());
    }

    /** The Albums tab shows the folders as tiles, titled over their covers; tapping one opens its grid. */
    @Test
    public void albumsTabOpensAnAlbumGrid() {
        harness.launch(null);
        harness.perform("id:entry_footer_albums");
        // The tile order is the camera set, Camera, Trip, then Recently deleted, so index #2 below
        // is Trip.
        assertEquals(List.of("## Nothing Camera ##", "Camera", "Trip", "Recently deleted"), shown("title"));
        Rect card = new Rect();
        Rect title = new Rect();
        harness.view("view_media_set_item_card#2").getGlobalVisibleRect(card);
        harness.view("title#2").getGlobalVisibleRect(title);
        // The title is drawn over the cover, so its visible rectangle lies inside the card's.
        assertTrue(card + " holds " + title, card.contains(title));
        harness.perform("id:view_media_set_item_card#2");
        // Trip holds one picture, so its grid shows exactly one thumbnail.
        assertEquals(1, GalleryHarness.shownViews(harness.view("media_list_container")).stream()
                .filter(v -> v.getId() == harness.id("thumbnail")).count());
    }

    /** The Albums tab in list mode (the kept view mode): the folders and the system sets the tab keeps (the bin), by their titles, in dark text. */
    @Test
    public void albumsTabInListModeListsFoldersAndTheBin() {
        // commit() writes the mode synchronously, before the launch reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("MediaSetGridViewModel.view_mode", "LIST").commit();
        harness.launch(null);
        harness.perform("id:entry_footer_albums");
        TextView first = (TextView) harness.view("view_media_set_item_title#1"); // the first folder (the camera set's title is grey: not writable)
        RecyclerView list = (RecyclerView) harness.view("view_media_set_item_card").getParent().getParent();
        List<String> titles = new ArrayList<>();
        // Titles come from the adapter's list, not from views, so rows off screen count too.
        for (Object set : ((HolderListAdapter) list.getAdapter()).list) {
            titles.add(((MediaSet) set).getTitle());
        }
        assertEquals(List.of("## Nothing Camera ##", "Camera", "Trip", "Recently deleted"), titles);
        assertEquals("Camera", first.getText().toString());
        // #FF212121 is the dark text of a writable set, unlike the grey camera set title.
        assertEquals(Color.parseColor("#FF212121"), first.getCurrentTextColor());

    }

    /** A selected album is renamed from the selection footer; its media move into the folder of the new name. */
    @Test
    public void renamedAlbumMovesItsMediaToTheNewName() {
        harness.launch(null);
        harness.perform("id:entry_footer_albums");
        // A long press on Trip (#2) starts selection mode.
        harness.perform("long:view_media_set_item_card#2");
        assertTrue(texts().contains("1 selected"));
        harness.perform("desc:Rename");
        // The rename dialog opens with the current name filled in.
        assertEquals("Trip", ((TextView) harness.view("text_input")).getText().toString());
        harness.perform("text:text_input=Holiday");
        harness.perform("id:button1");
        // green.png is Trip's picture; the rename moves the file on disk, not only the title.
        assertTrue(new File(volume, "Pictures/Holiday/green.png").exists());
        assertFalse(new File(volume, "Pictures/Trip/green.png").exists());
    }

    /** Deleting a selected album, once confirmed, moves its media to the media store's bin. */
    @Test
    public void deletedAlbumGoesToTheBin() {
        harness.launch(null);
        harness.perform("id:entry_footer_albums");
        harness.perform("long:view_media_set_item_card#2");
        harness.perform("desc:Delete");
        assertTrue(texts().contains("Delete album?"));
        harness.perform("id:button1");
        assertOneTrashedUnder("Pictures/Trip");
    }

    /** An album's "Add media" picks media in MediaSelectionActivity; "Keep" copies them into the album. */
    @Test
    public void mediaPickedForAnAlbumAreCopiedIntoIt() {
        harness.launch(null);
        harness.perform("id:entry_footer_albums");
        harness.perform("id:view_media_set_item_card#2");
        harness.perform("menu:action_add_media");
        assertTrue(harness.current() instanceof MediaSelectionActivity);
        // Thumbnail #1 of the selection grid is blue.png; button2 is the dialog's Keep.
        harness.perform("id:thumbnail#1");
        harness.perform("menu:action_done");
        harness.perform("id:button2");
        assertTrue(new File(volume, "Pictures/Trip/blue.png").exists());
        // The pick copies: the original stays in DCIM/Camera.
        assertTrue(new File(volume, "DCIM/Camera/blue.png").exists());
    }

    /** The album grid's "Sort order" turns the order of its media round. */
    @Test
    public void albumGridSortOrderTurnsRound() {
        harness.launch(null);
        harness.perform("id:entry_footer_albums");
        // Card #0 is the camera set, which holds the two camera photos.
        harness.perform("id:view_media_set_item_card#0");
        Object first = firstShownMedia();
        harness.perform("menu:menu_sort");
        Object firstAfterSort = firstShownMedia();
        // With two photos, a turned order puts the other one first; a second sort restores the
        // first.
        assertFalse(first + " stays first", first.equals(firstAfterSort));
        harness.perform("menu:menu_sort");
        assertEquals(first, firstShownMedia());
    }

    /** A long press selects a photo; the footer's Delete, once confirmed, moves it to the media store's trash. */
    @Test
    public void selectedPhotoGoesToTrash() {
        harness.launch(null);
        harness.perform("id:entry_footer_albums");
        harness.perform("id:view_media_set_item_card#0");
        harness.perform("long:thumbnail");
        harness.perform("desc:Delete");
        assertTrue(texts().contains("Delete this photo?"));
        harness.perform("id:button1");
        assertOneTrashedUnder("DCIM/Camera");
    }

    /** "Add to album" on a selected photo opens the album picker; the photo is copied into the album picked. */
    @Test
    public void addToAlbumCopiesIntoThePickedAlbum() {
        harness.launch(null);
        harness.perform("id:entry_footer_albums");
        harness.perform("id:view_media_set_item_card#0");
        harness.perform("long:thumbnail");
        harness.perform("desc:Add to album");
        assertTrue(harness.current() instanceof MediaSetSelectionActivity);
        // The picker offers only Camera and Trip: the camera set and Recently deleted are left
        // out.
        assertEquals(List.of("Camera", "Trip"), shown("view_media_set_item_title"));
        harness.perform("id:view_media_set_item_card#1");

        // Trip held one file; the copied photo makes two.
        assertEquals(2, new File(volume, "Pictures/Trip").list().length);
    }

    /** Outside selection mode no album card shows its selection circle. */
    @Test
    public void albumCardsShowNoSelectionCircleOutsideSelection() {
        harness.launch(null);
        harness.perform("id:entry_footer_albums");
        // Counting shown views only, so a hidden selection circle does not fail the test.
        assertEquals(0, GalleryHarness.shownViews(harness.view("entry_root")).stream()
                .filter(v -> v.getId() == harness.id("selectedIcon")).count());
    }

    /** A swipe up scrolls the Albums tab's cards, so the lower "Recently deleted" comes out from under the footer bar and opens. */
    @Test
    public void swipeUpReachesRecentlyDeleted() {
        harness.launch(null);
        harness.perform("id:entry_footer_albums");
        harness.perform("swipe:viewpager_entry=up");
        // The card index is taken from the titles, so it follows any change in tile order.
        String card = "view_media_set_item_card#" + shown("title").indexOf("Recently deleted");
        Rect shownCard = new Rect();
        Rect footer = new Rect();
        harness.view(card).getGlobalVisibleRect(shownCard);
        harness.view("entry_footer_bar").getGlobalVisibleRect(footer);
        // The card's bottom at or above the footer's top means the footer no longer covers it.
        assertTrue(shownCard + " above " + footer, shownCard.bottom <= footer.top);
        harness.perform("id:" + card);
        assertEquals("Recently deleted", ((Toolbar) harness.view("entry_media_grid_toolbar")).getTitle().toString());
    }

    /** A pinch in turns the Albums tab's grid into the list, a pinch out back into the grid; the mode is kept (bounded: the mode's animation once never ended). */
    @Test(timeout = 120_000)
    public void pinchTurnsTheAlbumsGridIntoTheListAndBack() {
        harness.launch(null);
        harness.perform("id:entry_footer_albums");
        harness.perform("pinch:viewpager_entry=in");
        // In list mode no grid "title" views are shown; rows use view_media_set_item_title
        // instead.
        assertEquals(List.of(), shown("title"));
        assertEquals("## Nothing Camera ##", shown("view_media_set_item_title").get(0));
        // The pinch writes the mode to the same key that the list-mode test seeds.
        assertEquals("LIST", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("MediaSetGridViewModel.view_mode", null));
        harness.perform("pinch:viewpager_entry=out");
        assertEquals(List.of(), shown("view_media_set_item_title"));
        assertEquals("## Nothing Camera ##", shown("title").get(0));
        assertEquals("GRID", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("MediaSetGridViewModel.view_mode", null));
    }
}
