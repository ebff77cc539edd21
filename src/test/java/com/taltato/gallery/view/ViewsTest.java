/*
 * Robolectric tests, drawn with real native graphics, that check the app's views: every app layout
 * inflates under the app theme, the thumbnail view centre-crops its bitmap, a confirmation dialog
 * fragment reports which button was pressed, a footer bar's overflow popup lists and dispatches
 * items, a SimpleMenu removes and clears items, and an animation on a detached PhotoView advances
 * once attached. Tests that need an activity get one from the activity() helper, which applies the
 * app theme before the activity is created. Several tests idle the main looper so that posted
 * work, such as fragment transactions, popups opening and dialogs dismissing, runs before the
 * assertions.
 */
package com.taltato.gallery.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import app.gallery.ui.PhotoView;
import app.gallery.ui.SimpleMenu;
import app.media.DrawableCallback;
import app.media2.MediaKey;
import app.media2.MediaInfoWithSize;
import app.media2.MediaKind;
import app.media2.MultiBitmapThumbnail;
import app.media2.SizedBitmap;
import app.media2.ThumbnailSize;
import app.media2.ThumbnailSource;
import com.taltato.gallery.R;
import com.taltato.gallery.fragment.FaceGroupsResettingConfirmationDialogFragment;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Issue 11: the app's layouts, its thumbnail view, its alert dialog and a footer bar's overflow menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

    private static AppCompatActivity activity() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme has to be set before setup() runs onCreate, so the activity's window and
        // anything later inflated from it use the app theme.
        controller.get().setTheme(R.style.AppTheme);
        return controller.setup().get();
    }

    @Test
    public void everyLayoutInflatesUnderTheAppTheme() throws IllegalAccessException {
        Context themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(themed);
        List<String> failed = new ArrayList<>();
        int inflated = 0;
        for (Field field : R.layout.class.getFields()) {
            // R.layout also lists layouts from libraries, so only fields with a matching XML file
            // in the app's own layout folder are tested. The relative path resolves against the
            // working directory.
            if (!new File("src/main/res/layout", field.getName() + ".xml").exists()) {
                continue; // a library's layout
            }
            try {
                // The FrameLayout parent lets the root's layout attributes be turned into layout
                // params, while false keeps the view unattached.
                assertNotNull(inflater.inflate(field.getInt(null), new FrameLayout(themed), false));
                inflated++;
            } catch (RuntimeException e) {
                // Failures are collected rather than thrown, so a single run names every broken
                // layout in the assertion message below.
                failed.add(field.getName() + ": " + e);
            }
        }
        assertEquals(Collections.emptyList(), failed);
        // Every entry in the layout folder must have inflated, so a file there with no R.layout
        // field would make this count fail.
        assertEquals(new File("src/main/res/layout").list().length, inflated);
    }

    @Test
    public void thumbnailViewDrawsTheBitmapItIsGiven() {
        Context themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        ThumbnailView view = (ThumbnailView) LayoutInflater.from(themed).inflate(R.layout.cell_explore_thumbnail, null);
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        android.graphics.Paint blue = new android.graphics.Paint();
        blue.setColor(Color.BLUE);
        new Canvas(picture).drawRect(20, 0, 40, 30, blue); // right half blue
        // The same size value goes into the SizedBitmap through info.size, so the bitmap matches
        // the size the info describes.
        MediaInfoWithSize info = new MediaInfoWithSize(new MediaKey("local", "1"), "image/png",
                ThumbnailSize.values()[0], 0, 0L, 0L, 0, MediaKind.values()[0]);
        view.setThumbnail(new MultiBitmapThumbnail(info,
                Collections.singletonList(new SizedBitmap(info.size, picture, true, 0L)), ThumbnailSource.STORAGE_CACHE));
        // Gives the view 80x80 bounds so that drawing has an area to crop into.
        view.layout(0, 0, 80, 80);
        view.cancelFade();
        Bitmap screen = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        // centre-cropped: 40x30 scaled to 107x80, its middle 80 columns shown
        assertEquals(Color.RED, screen.getPixel(1, 78));
        // The scale is 80/30, about 2.67, so source column 20, where blue starts, lands at about
        // 53 and then at 40 after about 13 columns are cropped from each side. Columns 25 and 55
        // fall on either side of that split.
        assertEquals(Color.RED, screen.getPixel(25, 40));
        assertEquals(Color.BLUE, screen.getPixel(55, 40));
        assertEquals(Color.BLUE, screen.getPixel(78, 1));
    }

    @Test
    public void alertDialogShowsItsMessageAndCallsBackItsButtons() {
        AppCompatActivity activity = activity();
        List<Object> results = new ArrayList<>();
        // Negative is tried first and positive second, which sets the order of the results checked
        // at the end.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            FaceGroupsResettingConfirmationDialogFragment fragment = new FaceGroupsResettingConfirmationDialogFragment();
            fragment.dismissCallback = (dialog, confirmed) -> results.add(confirmed);
            fragment.show(activity.getSupportFragmentManager(), "confirm");
            // The show transaction and the dialog's creation are posted, so the looper is idled
            // before getDialog() is read.
            ShadowLooper.idleMainLooper();
            AlertDialog dialog = (AlertDialog) fragment.getDialog();
            TextView message = dialog.findViewById(android.R.id.message);
            assertEquals(activity.getString(R.string.face_groups_reset_confirmation_message), message.getText().toString());
            dialog.getButton(button).performClick();
            // Dismissal after the click runs as posted work, so isShowing() is only checked after
            // idling.
            ShadowLooper.idleMainLooper();
            assertFalse(dialog.isShowing());
        }
        assertEquals(Arrays.asList(false, true), results);
    }

    @Test
    public void footerBarOverflowMenuListsAndClicksItsItems() {
        AppCompatActivity activity = activity();
        View root = LayoutInflater.from(activity).inflate(R.layout.layout_entry_media_grid, null);
        activity.setContentView(root);
        FooterBar bar = root.findViewById(R.id.entry_media_grid_footer);
        List<Integer> clicked = new ArrayList<>();
        bar.setMenuItemClickListener(item -> clicked.add(item.getItemId()));
        List<Object> opened = new ArrayList<>();
        bar.setOverflowMenuStateListener((view, open) -> opened.add(open));
        bar.inflateMenu(R.menu.menu_footer_bar);
        // Runs any work posted by inflating the menu, so the overflow view is ready before it is
        // clicked.
        ShadowLooper.idleMainLooper();
        // Opening the popup sends true to the overflow state listener.
        bar.overflowView.performClick();
        assertTrue(bar.overflowMenuHelper.popupHelper.isShowing());
        Menu menu = bar.overflowMenuHelper.popupHelper.popupMenu.getMenu();
        assertEquals(bar.getMenu().size(), menu.size());
        // The copy item is expected at index 1, the second entry of the popup menu.
        assertEquals(R.id.footer_menu_copy, menu.getItem(1).getItemId());
        assertTrue(menu.performIdentifierAction(R.id.footer_menu_copy, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList(R.id.footer_menu_copy), clicked);
        // Opened and closed states are recorded in that order, once each.
        assertEquals(Arrays.asList(true, false), opened); // the click closed the popup
    }

    /** Removing a menu item that is not the last keeps the items after it; a cleared menu has no visible items. */
    @Test
    public void simpleMenuRemovesAnItemBeforeOthersAndClearsItsVisibleItems() {
        SimpleMenu menu = new SimpleMenu(activity());
        for (int id = 1; id <= 3; id++) {
            menu.add(0, id, 0, "item " + id);
        }
        // Id 1 sits at index 0, so removing it moves ids 2 and 3 to indexes 0 and 1.
        menu.removeItem(1);
        assertEquals(2, menu.size());
        assertEquals(2, menu.getItem(0).getItemId());
        assertEquals(3, menu.getItem(1).getItemId());
        menu.clear();
        assertFalse(menu.hasVisibleItems());
    }

    // An animated picture on a page that is not yet in the window schedules its next frame; the
    // frame runs once the page is attached instead of crashing.
    @Test
    public void animatedPictureOfADetachedPhotoViewRunsOnceAttached() {
        AppCompatActivity activity = activity();
        PhotoView photo = new PhotoView(activity);
        AnimationDrawable frames = new AnimationDrawable();
        frames.addFrame(new ColorDrawable(Color.RED), 100);
        frames.addFrame(new ColorDrawable(Color.BLUE), 100);
        // One-shot with two 100 ms frames, so the animation stops on frame 1 once the first
        // frame's time has passed.
        frames.setOneShot(true);
        frames.setCallback(new DrawableCallback(2, photo));
        // Starting shows frame 0 and schedules the change to the next frame through the callback
        // while the PhotoView is still detached.
        frames.start();
        // Identity comparison checks that the exact frame drawable is current.
        assertTrue(frames.getCurrent() == frames.getFrame(0));
        activity.setContentView(photo);
        // 150 ms passes the 100 ms the first frame lasts, so the scheduled frame change must have
        // run once the view was attached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertTrue(frames.getCurrent() == frames.getFrame(1));
    }
}
