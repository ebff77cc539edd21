package com.taltato.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import app.media2.MediaItemDetails;
import app.media2.MediaKey;
import app.media2.MediaSetKey;
import app.task.CancellationToken;
import app.task.Task;
import app.util.MediaTrashActions;
import com.taltato.gallery.fragment.MediaDeletionProgressDialogFragment;
import com.taltato.gallery.harness.GalleryHarness;
import com.taltato.gallery.media.MediaManagerImpl;
import com.taltato.gallery.view.FooterBar;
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
import org.robolectric.shadows.ShadowLooper;
import stubs.mediastore.MediaStoreProvider;

/** The Photos grid and the trash: selection mode, its footer and menus, with two camera photos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectionTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private GalleryHarness harness;
    private File volume;

    @Before
    public void setUp() throws IOException {
        File media = temp.newFolder("media");
        int[] colors = {Color.RED, Color.BLUE};
        for (int i = 0; i < colors.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            try (FileOutputStream out = new FileOutputStream(new File(media, "photo" + i + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        volume = temp.newFolder("volume");
        harness = GalleryHarness.setUp(media, volume, true);
    }

    /** The texts of the shown text views. */
    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View window : harness.windows()) {
            for (View view : GalleryHarness.shownViews(window)) {
                if (view instanceof TextView) {
                    texts.add(((TextView) view).getText().toString());
                }
            }
        }
        return texts;
    }

    /** Taps the footer item so described and returns the activity it started (the harness is not asked to follow it). */
    private Intent tapFooterForChooser(String desc) {
        revealFooterItem(desc);
        View item = harness.described(desc);
        if (item.getParent() instanceof android.widget.ListView) { // a row of the overflow's list
            android.widget.ListView rows = (android.widget.ListView) item.getParent();
            rows.performItemClick(item, rows.getPositionForView(item), 0);
        } else {
            item.performClick();
        }
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    /** A long press selects a photo (the selection toolbar replaces the tab toolbar, the footer's More options shows the framework's "more" icon), the day's header selects all of the day, Close leaves selection mode. */
    @Test
    public void headerSelectsAllAndCloseLeavesSelection() {
        harness.launch(null);
        harness.perform("long:thumbnail");
        assertTrue(texts().contains("1 selected"));
        assertFalse(texts().contains("Photos")); // the tab toolbar gives way to the selection's
        Bitmap more = ((BitmapDrawable) ((FooterBar) harness.view("entry_media_grid_footer")).overflowView.getDrawable()).getBitmap();
        assertTrue(more.sameAs(((BitmapDrawable) app.getDrawable(android.R.drawable.ic_menu_more)).getBitmap())); // More options: the framework's icon, not a plain dot
        harness.perform("id:check_icon");
        assertTrue(texts().contains("2 selected"));
        assertTrue(harness.view("check_mark#0").isSelected() && harness.view("check_mark#1").isSelected());
        harness.perform("menu:menu_close_selection");
        assertFalse(texts().contains("2 selected"));
        assertEquals(0, GalleryHarness.shownViews(harness.view("media_list_container")).stream()
                .filter(v -> v.getId() == harness.id("check_mark") && v.isSelected()).count());
    }

    /** A selected photo shows its picture through the selection's tint, not a grey square. */
    @Test
    public void selectedPhotoShowsThroughItsTint() {
        harness.launch(null);
        harness.perform("long:thumbnail");
        View thumbnail = harness.view("thumbnail");
        Bitmap cell = Bitmap.createBitmap(thumbnail.getWidth(), thumbnail.getHeight(), Bitmap.Config.ARGB_8888);
        thumbnail.draw(new Canvas(cell));
        int centre = cell.getPixel(cell.getWidth() / 2, cell.getHeight() / 2);
        // the red or the blue photo: its own channel stays well above green, which neither has (grey has all three alike)
        assertTrue(Integer.toHexString(centre), Math.max(Color.red(centre), Color.blue(centre)) - Color.green(centre) > 100);
    }

    /** Share sends both selected photos' URIs through the chooser; the component picked there ends the selection. */
    @Test
    public void shareChooserCarriesTheSelectedUris() throws Exception {
        harness.launch(null);
        harness.perform("long:thumbnail");
        harness.perform("id:check_icon");
        Intent chooser = tapFooterForChooser("Share");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class).size());
        IntentSender picked = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER, IntentSender.class);
        picked.sendIntent(app, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName("com.example.mail", "com.example.mail.Compose")), null, null);
        ShadowLooper.idleMainLooper();
        assertFalse(texts().contains("2 selected"));
    }

    /** The rule "Set as" rests on: one photo only; with two selected no chooser starts, with one it does. */
    @Test
    public void setAsTakesOnePhotoOnly() {
        harness.launch(null);
        harness.perform("long:thumbnail");
        harness.perform("id:check_icon");
        assertNull(tapFooterForChooser("Set as"));
        harness.perform("id:thumbnail#1");
        assertTrue(texts().contains("1 selected"));
        Intent attach = tapFooterForChooser("Set as").getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("content", attach.getData().getScheme());
    }

    /** Puts photo0 in the media store's trash, starts the app and opens the Trash album ("Recently deleted"). */
    private void openTrash() {
        ContentValues trashed = new ContentValues();
        trashed.put(MediaStore.MediaColumns.IS_TRASHED, 1);
        app.getContentResolver().update(MediaStore.Files.getContentUri("external"), trashed, "_display_name=?", new String[] {"photo0.png"});
        harness.launch(null);
        harness.perform("id:entry_footer_albums");
        harness.openAlbum("Recently deleted");
        assertTrue(texts().contains("Recently deleted"));

        assertEquals(1, trashedCount());
    }

    /** The media store's trashed rows. */
    private int trashedCount() {
        Bundle args = new Bundle();
        args.putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_ONLY);
        try (Cursor trashed = app.getContentResolver().query(MediaStore.Files.getContentUri("external"), null, args, null)) {
            return trashed.getCount();
        }
    }

    /** Restore in the Trash grid's footer (its overflow), once confirmed, takes the photo out of the media store's trash. */
    @Test
    public void restoreFromTrashUntrashesThePhoto() {
        openTrash();
        harness.perform("long:thumbnail");
        FooterBar footer = (FooterBar) harness.view("entry_media_grid_footer");
        footer.overflowView.performClick();
        ShadowLooper.idleMainLooper();
        footer.overflowMenuHelper.popupHelper.popupMenu.getMenu().performIdentifierAction(R.id.footer_menu_share, 0);
        ShadowLooper.idleMainLooper();
        harness.perform("id:button1");
        assertEquals(0, trashedCount());
    }

    /** The Trash grid's toolbar "Delete permanently" empties the trash: once confirmed, the trashed photo's file and row are gone. */
    @Test
    public void emptyTrashDeletesTheTrashedPhotoForGood() {
        openTrash();
        harness.perform("menu:footer_menu_hand_gesture");
        harness.perform("id:button1");
        assertEquals(0, trashedCount());
        assertEquals(1, new File(volume, "DCIM/Camera").list().length);
    }

    /** The descriptions of the footer items shown (its overflow's excluded). */
    private List<String> footerItems() {
        List<String> items = new ArrayList<>();
        for (View view : GalleryHarness.shownViews(harness.view("entry_media_grid_footer"))) {
            if (view.getContentDescription() != null) {
                items.add(view.getContentDescription().toString());
            }
        }
        return items;
    }

    /** In selection on the Trash grid the footer offers only Delete permanently and Restore; the selection toolbar's Restore, once confirmed, restores. */
    @Test
    public void trashFooterOffersTrashActionsAndToolbarRestoreRestores() {
        openTrash();
        harness.perform("long:thumbnail");
        assertEquals(List.of("Delete permanently", "Restore"), footerItems());
        harness.perform("menu:footer_menu_share"); // the selection toolbar's Restore
        harness.perform("id:button1");
        assertEquals(0, trashedCount());
    }

    /** Opens the footer's overflow when the item so described is not on the bar. */
    private void revealFooterItem(String desc) {
        if (!footerItems().contains(desc)) {
            ((FooterBar) harness.view("entry_media_grid_footer")).overflowView.performClick();
            GalleryHarness.settle();
        }
    }

    /** A photo hidden from its album is listed under Albums' "Hidden"; there the footer's Hide toggle unhides it into its folder. */
    @Test
    public void hiddenAlbumUnhidesThePhoto() {
        GalleryApplication gallery = (GalleryApplication) app;
        // The app looks for the proxy app when Robolectric creates it, before the harness installs it (as MediaFilesTest).
        gallery.mediaManager.proxySupported = true;
        gallery.mediaManager.volumeNameSupported = true;
        harness.launch(null);
        harness.perform("id:entry_footer_albums");
        harness.openAlbum("Camera");
        harness.perform("long:thumbnail");
        harness.perform("desc:Hide"); // on the footer or in its overflow
        assertEquals(1, new File(volume, "DCIM/Camera").list().length);
        harness.perform("back");
        harness.openAlbum("Hidden");
        harness.perform("long:thumbnail");
        harness.perform("desc:Hide"); // the toggle unhides in the hidden set
        assertEquals(0, gallery.mediaManager.getMediaSetInfo(MediaSetKey.HIDDEN).getMediaCount());
        assertEquals(2, new File(volume, "DCIM/Camera").list().length);
    }

    /** "Add to album", then the picker's "New album": the selected photo is copied into the new, named album's folder. */
    @Test
    public void addToANewAlbumCopiesIntoItsFolder() {
        harness.launch(null);
        harness.perform("long:thumbnail");
        harness.perform("desc:Add to album");
        harness.perform("menu:menu_create");
        harness.perform("text:text_input=Party");
        harness.perform("id:button1");
        GalleryHarness.settle();
        assertEquals(1, new File(volume, "Pictures/Party").list().length);
        assertEquals(2, new File(volume, "DCIM/Camera").list().length);
    }

    /** Restoring a favourite photo from the trash keeps it a favourite in the media store. */
    @Test
    public void restoreFromTrashKeepsThePhotoFavourite() {
        ContentValues favourite = new ContentValues();
        favourite.put(MediaStore.MediaColumns.IS_FAVORITE, 1);
        app.getContentResolver().update(MediaStore.Files.getContentUri("external"), favourite, "_display_name=?", new String[] {"photo0.png"});
        openTrash();
        harness.perform("long:thumbnail");
        harness.perform("menu:footer_menu_share"); // the selection toolbar's Restore
        harness.perform("id:button1");
        assertEquals(0, trashedCount());
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[] {"is_favorite"}, "_display_name=?", new String[] {"photo0.png"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(1, cursor.getInt(0));
        }
    }

    /** A burst frame restored from the trash and then moved to another album comes back from the media layer still in its burst group (untrashed, then there), at its index and as its cover. */
    @Test
    public void burstPhotoRestoredAndMovedKeepsItsGroup() throws IOException {
        File burst = new File(volume, "DCIM/Camera/00001IMG_00001_BURST20240101120000_COVER.jpg");
        try (FileOutputStream out = new FileOutputStream(burst)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MediaKey key = new MediaKey("MediaStore", MediaStoreProvider.scanFile(burst.getPath()).getLastPathSegment());
        ContentValues trashed = new ContentValues();
        trashed.put(MediaStore.MediaColumns.IS_TRASHED, 1);
        app.getContentResolver().update(MediaStore.Files.getContentUri("external"), trashed, "_display_name=?", new String[] {burst.getName()});
        harness.launch(null);
        MediaManagerImpl manager = ((GalleryApplication) app).mediaManager;
        Task restore = MediaTrashActions.restoreMediaAsyncImpl(manager.mediaStoreSource, Long.parseLong(key.mediaId), CancellationToken.NONE);
        GalleryHarness.settle();
        assertEquals(burst.getParent() + "/20240101120000", ((MediaItemDetails) restore.getResult()).getGroupId());
        Task move = manager.moveMediaAsync(key, "Pictures/Party", CancellationToken.NONE);
        GalleryHarness.settle();
        assertTrue(new File(volume, "Pictures/Party/" + burst.getName()).exists());
        MediaItemDetails moved = (MediaItemDetails) move.getResult();
        assertEquals(new File(volume, "Pictures/Party").getPath() + "/20240101120000", moved.getGroupId());
        assertEquals(1, moved.rotation); // its index in the group
        assertTrue(moved.trashed2); // the group's cover
    }

    /** A deletion's progress dialog recreated from its saved state (as after a rotation) still shows how many media are done. */
    @Test
    public void restoredProgressDialogKeepsTheCompletedCount() {
        harness.launch(null);
        FragmentManager fragments = ((FragmentActivity) harness.current()).getSupportFragmentManager();
        MediaDeletionProgressDialogFragment shown = new MediaDeletionProgressDialogFragment();
        shown.setTotalCount(5);
        shown.setCompletedCount(3);
        shown.show(fragments, "progress");
        GalleryHarness.settle();
        assertTrue(texts().contains("Deleting 3 of 5"));
        Fragment.SavedState state = fragments.saveFragmentInstanceState(shown);
        shown.dismiss();
        MediaDeletionProgressDialogFragment restored = new MediaDeletionProgressDialogFragment();
        restored.setInitialSavedState(state);
        restored.show(fragments, "progress");
        GalleryHarness.settle();
        assertTrue(texts().toString(), texts().contains("Deleting 3 of 5"));
    }

    /** A deletion's progress dialog fills its bar to the media done out of the total, as its message says. */
    @Test
    public void progressDialogBarShowsTheCompletedCount() {
        harness.launch(null);
        MediaDeletionProgressDialogFragment shown = new MediaDeletionProgressDialogFragment();
        shown.setTotalCount(5);
        shown.setCompletedCount(3);
        shown.show(((FragmentActivity) harness.current()).getSupportFragmentManager(), "progress");
        GalleryHarness.settle();
        ProgressBar bar = shown.getDialog().findViewById(R.id.progressBar);
        assertEquals("5/3", bar.getMax() + "/" + bar.getProgress());
    }
}
