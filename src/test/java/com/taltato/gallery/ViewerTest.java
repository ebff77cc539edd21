/*
 * Drives the gallery's viewer through a Robolectric harness and checks the effects in fragment
 * properties, view state, media-store rows and files on the volume. The helpers `pictures` and
 * `startViewer` write coloured PNGs into a fresh media folder, hand it to `GalleryHarness.setUp`,
 * and for the viewer launch `MediaViewerActivity` with a VIEW intent. `fragment` and `shown` then
 * read the current filmstrip and its media key. `box` and `startVideo` assemble a small MP4 byte
 * by byte, optionally after a JPEG head, and `playing` polls until the player reports it is
 * playing. Each test drives the UI through `harness.perform` strings or raw touch events and
 * settles the main looper before asserting.
 */
package com.taltato.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import androidx.media3.exoplayer.ExoPlayer;
import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.entry.callbacks.ViewMode;
import app.gallery.ui.MediaDetailsState;
import app.gallery.ui.MediaViewMode;
import app.gallery.ui.VideoState;
import app.gallery.ui.VideoView;
import com.taltato.gallery.activity.EntryActivity;
import com.taltato.gallery.activity.MediaViewerActivity;
import com.taltato.gallery.fragment.CommonFilmstripFragment;
import com.taltato.gallery.fragment.EntryMediaGridFragment;
import com.taltato.gallery.fragment.FilmstripFragment;
import com.taltato.gallery.harness.GalleryHarness;
import com.taltato.gallery.view.MediaView;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.Duration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/** The viewer: opened from the Photos grid, and MediaViewerActivity started by another app's VIEW of a media-store content URI. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTest {
    /**
     * Gives each test fresh folders. `newFolder("media")` throws if the folder already exists, so
     * a test may build its harness through `pictures`, `startVideo` or its own setup only once.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** Camera pictures (ids 1, 2, ... in the media-store stand-in) in the harness, nothing started yet. */
    private GalleryHarness pictures(int... colors) throws Exception {
        // The media folder's files become the camera pictures; file i is named photo<i>.png and
        // filled with colors[i].
        File media = temp.newFolder("media");
        for (int i = 0; i < colors.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            try (FileOutputStream out = new FileOutputStream(new File(media, "photo" + i + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // A new volume folder each time, so the files checked later start from an empty tree.
        return GalleryHarness.setUp(media, temp.newFolder("volume"), false);
    }

    /** Two camera pictures, then the viewer on the URI. */
    private GalleryHarness startViewer(String uri) throws Exception {
        GalleryHarness harness = pictures(Color.BLUE, Color.RED);
        // The explicit class name makes the VIEW intent start `MediaViewerActivity` rather than
        // whatever would resolve it.
        harness.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                .setClassName("com.taltato.gallery", MediaViewerActivity.class.getName()));
        return harness;
    }

    /**
     * Returns the first fragment of the current activity's support fragment manager that is an
     * instance of type, or null when none is attached.
     */
    private static <T> T fragment(GalleryHarness harness, Class<T> type) {
        for (androidx.fragment.app.Fragment f : ((FragmentActivity) harness.current()).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * The key of the media the filmstrip currently shows, taken from its `currentMediaInfo`
     * property.
     */
    private static MediaKey shown(FilmstripFragment filmstrip) {
        return ((MediaInfo2) filmstrip.getPropertyValue(FilmstripFragment.currentMediaInfo)).getKey();
    }

    /**
     * A Photos-grid thumbnail opens that media full screen over the grid; the thumbnail strip
     * moves to another; back closes the filmstrip into the grid cell of the media shown last.
     */
    @Test
    public void photosGridThumbnailOpensTheFilmstripAndTheGridTakesBackTheMediaShownLast() throws Exception {
        // Three pictures, so the grid and the filmstrip each have a neighbour on both sides of
        // cell 1.
        GalleryHarness harness = pictures(Color.BLUE, Color.RED, Color.GREEN);
        harness.launch(null);
        harness.perform("id:thumbnail#1");
        FilmstripFragment filmstrip = fragment(harness, FilmstripFragment.class);
        // The activity's view mode tells grid from filmstrip; opening a thumbnail must switch it
        // to `MEDIA_SET_FILMSTRIP`.
        assertEquals(ViewMode.MEDIA_SET_FILMSTRIP, ((EntryActivity) harness.current()).getPropertyValue(EntryActivity.viewModeProperty));
        // Cell 1 opens media 2 at pager index 1, so the pager's index matches the grid position
        // that was tapped.
        assertEquals("MediaStore:2", String.valueOf(shown(filmstrip)));
        assertEquals(1, filmstrip.mediaViewPager.getCurrentItem());

        harness.perform("id:thumbnail#0");
        MediaKey last = shown(filmstrip);
        // Strip cell 0 holds media 3, so the key checked after back is a different one from the
        // media first opened.
        assertEquals("MediaStore:3", String.valueOf(last));
        harness.perform("back");
        assertEquals(ViewMode.ENTRY_MEDIA_GRID, ((EntryActivity) harness.current()).getPropertyValue(EntryActivity.viewModeProperty));
        // The grid's transition logs the key it completes on; matching that log line proves the
        // return went to the media shown last, not the one first opened.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("startMediaTransitionFrom, complete transitioning of media " + last)));
    }

    /**
     * Swiped forward and back, the filmstrip opened from the Photos grid follows the grid's
     * order, by date taken, newest first (the pictures' modified times and ids run in other orders).
     */
    @Test
    public void swipesInTheFilmstripFollowTheGridOrderByDateTaken() throws Exception {
        File media = temp.newFolder("media");
        // Date taken per file: photo0 is 2021, photo1 is 2023 and photo2 is 2022, so by date taken
        // newest first the order is photo1, photo2, photo0.
        String[] taken = {"2021:05:01 12:00:00", "2023:07:02 12:00:00", "2022:03:03 12:00:00"};
        for (int i = 0; i < taken.length; i++) {
            File file = new File(media, "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            androidx.exifinterface.media.ExifInterface exif = new androidx.exifinterface.media.ExifInterface(file);
            exif.setAttribute(androidx.exifinterface.media.ExifInterface.TAG_DATETIME_ORIGINAL, taken[i]);
            exif.saveAttributes();
            // Modified times step back one hour (3,600,000 ms) per index, so photo0 is the newest
            // by modified time, an order unlike the date-taken one.
            file.setLastModified(System.currentTimeMillis() - 3_600_000L * i);
        }
        GalleryHarness harness = GalleryHarness.setUp(media, temp.newFolder("volume"), false);
        harness.launch(null);
        harness.perform("id:thumbnail#1"); // the grid: 2023, 2022, 2021
        androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) harness.view("toolbar");
        // Grid cell 1 is photo2, so the toolbar's title names 2022.
        assertTrue(String.valueOf(toolbar.getTitle()).contains("2022"));
        // Swiping left moves to the next, older media (2021); two swipes right then pass back
        // through 2022 to 2023, so each step checks the grid's order.
        String[] titles = {"2021", "2022", "2023"};
        String[] swipes = {"left", "right", "right"};
        for (int i = 0; i < swipes.length; i++) {
            harness.perform("swipe:touch_area=" + swipes[i]);
            assertTrue(toolbar.getTitle() + " after " + swipes[i], String.valueOf(toolbar.getTitle()).contains(titles[i]));
        }
    }

    @Test
    public void viewOfContentUriShowsThatMediaInTheFilmstrip() throws Exception {
        // Media id 1 in the URI is expected to come out as the key "MediaStore:1".
        GalleryHarness harness = startViewer("content://media/external/images/media/1");

        Activity viewer = harness.current();
        assertTrue(viewer instanceof MediaViewerActivity);
        FilmstripFragment filmstrip = (FilmstripFragment) ((FragmentActivity) viewer).getSupportFragmentManager()
                .getFragments().get(0);
        assertEquals("MediaStore:1", String.valueOf(filmstrip.getPropertyValue(FilmstripFragment.initialMediaKey)));
        assertEquals("MediaStore:1", String.valueOf(shown(filmstrip)));
        // The count is 2, the two pictures made by `startViewer`, so the filmstrip holds the whole
        // set and not just the one URI it was opened on.
        assertEquals(2, (int) (Integer) filmstrip.getPropertyValue(FilmstripFragment.mediaCount));
    }

    @Test
    public void favouriteMenuOfTheViewerMarksTheMediaInTheMediaStore() throws Exception {
        GalleryHarness harness = startViewer("content://media/external/images/media/1");

        FilmstripFragment filmstrip = (FilmstripFragment) ((FragmentActivity) harness.current())
                .getSupportFragmentManager().getFragments().get(0);
        // The key read before the menu tap gives the row to check; its `mediaId` builds the images
        // URI queried below.
        MediaKey shown = ((MediaInfo2) filmstrip.getPropertyValue(FilmstripFragment.currentMediaInfo)).getKey();
        harness.perform("menu:menu_item_favorite");

        try (Cursor cursor = harness.current().getContentResolver().query(
                Uri.parse("content://media/external/images/media/" + shown.mediaId), new String[] {"is_favorite"}, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(1, cursor.getInt(0));
        }
    }

    /** A double tap on the photo zooms it in (MANUAL, larger than the screen); another fits it again. */
    @Test
    public void doubleTapZoomsThePhotoAndDoubleTapAgainFitsIt() throws Exception {
        GalleryHarness harness = startViewer("content://media/external/images/media/1");
        MediaView media = (MediaView) harness.view("media_view");
        // Before any gesture the photo is fitted inside the view.
        assertEquals(MediaViewMode.FIT_INNER, media.getViewMode());
        int fitted = media.mediaDisplayBounds.width();
        assertEquals(fitted * 48 / 64, media.mediaDisplayBounds.height()); // the 64x48 photo, fitted as it is

        harness.perform("double:touch_area");
        assertEquals(MediaViewMode.MANUAL, media.getViewMode());
        // Zooming in must make the displayed bounds wider than the fitted width read before.
        assertTrue(media.mediaDisplayBounds.width() > fitted);
        harness.perform("double:touch_area");
        assertEquals(MediaViewMode.FIT_INNER, media.getViewMode());
    }

    /** A photo opened from the Photos grid moves into place by itself, so the first double tap zooms it. */
    @Test
    public void photoOpenedFromThePhotosGridZoomsOnTheFirstDoubleTap() throws Exception {
        GalleryHarness harness = pictures(Color.BLUE, Color.RED);
        harness.launch(null);
        harness.perform("id:thumbnail#1");
        assertFalse(fragment(harness, EntryMediaGridFragment.class).isTransitionRunning()); // over within the step
        harness.perform("double:touch_area");
        assertEquals(MediaViewMode.MANUAL, ((MediaView) harness.view("media_view")).getViewMode());
    }

    /** The footer's Share hands the media shown to the system's chooser. */
    @Test
    public void shareFromTheViewerOpensTheChooser() throws Exception {
        GalleryHarness harness = startViewer("content://media/external/images/media/1");
        // `perform` returns a report of what the step did; the report must say that an
        // ACTION_CHOOSER intent left the app.
        assertTrue(harness.perform("desc:Share").contains("started outside the app: Intent { act=android.intent.action.CHOOSER"));
    }

    /** The footer's Delete asks first; confirmed, the media shown goes to the trash and its neighbour shows. */
    @Test
    public void deleteFromTheViewerMovesTheMediaShownToTheTrash() throws Exception {
        GalleryHarness harness = startViewer("content://media/external/images/media/1");
        FilmstripFragment filmstrip = fragment(harness, FilmstripFragment.class);
        harness.perform("desc:Delete");
        harness.perform("id:button1");

        // `MATCH_INCLUDE` keeps trashed rows in the result; without it the media store's query
        // leaves them out, and `moveToFirst` would fail on the trashed photo.
        Bundle trashed = new Bundle();
        trashed.putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_INCLUDE);
        try (Cursor cursor = harness.current().getContentResolver().query(
                Uri.parse("content://media/external/images/media/1"), new String[] {"is_trashed"}, trashed, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(1, cursor.getInt(0));
        }
        // After media 1 goes to the trash, the filmstrip moves on to its neighbour, media 2.
        assertEquals("MediaStore:2", String.valueOf(shown(filmstrip)));
    }

    @Test
    public void viewOfUriOutsideTheMediaStoreIsCancelled() throws Exception {
        GalleryHarness harness = startViewer("content://com.example.other/pictures/1");

        // A URI outside the media store leaves no current activity, so the viewer finished without
        // showing anything.
        assertNull(harness.current());
    }
    /**
     * A long press on a photo (white subject on black) lifts the subject: held, it is cut
     * to its own bounds with a clear background and saved as the PNG the drag and menu hand on.
     */
    @Test
    public void longPressOnPhotoLiftsItsSubjectIntoAClippedImage() throws Exception {
        File media = temp.newFolder("media");
        // A 64x48 black photo with a white 32x24 rectangle from (16,12) to (48,36) in its middle,
        // so the subject is smaller than the photo and centred.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLACK);
        Canvas canvas = new Canvas(photo);
        canvas.clipRect(16, 12, 48, 36);
        canvas.drawColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(new File(media, "subject.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GalleryHarness harness = GalleryHarness.setUp(media, temp.newFolder("volume"), false);
        harness.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/images/media/1"))
                .setClassName("com.taltato.gallery", MediaViewerActivity.class.getName()));
        View area = harness.view("touch_area");
        int[] at = new int[2];
        area.getLocationInWindow(at);
        // The centre of the touch area in window coordinates, where the touch events are
        // dispatched.
        float x = at[0] + area.getWidth() / 2f, y = at[1] + area.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent and no ACTION_UP follows yet, so the press stays held while the
        // looper settles.
        area.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        GalleryHarness.settle();

        // Exactly one file in the cache's clipped_images folder shows the subject was saved once.
        File[] clipped = new File(harness.current().getCacheDir(), "clipped_images").listFiles();
        assertEquals(1, clipped.length);
        Bitmap subject = android.graphics.BitmapFactory.decodeFile(clipped[0].getPath());
        // Both dimensions are smaller than 64x48, so the image was cut to the subject's bounds;
        // the white centre shows that the subject was kept.
        assertTrue(subject.getWidth() < photo.getWidth() && subject.getHeight() < photo.getHeight());
        assertEquals(Color.WHITE, subject.getPixel(subject.getWidth() / 2, subject.getHeight() / 2));

        // released, the lifted subject's menu offers Copy: the clipboard gets the clipped image's URI
        area.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        GalleryHarness.settle();
        ((android.view.ActionMode) fragment(harness, CommonFilmstripFragment.class).imageSegmentationHelper.loadedBitmap.actionMode)
                .getMenu().performIdentifierAction(R.id.action_copy, 0);
        GalleryHarness.settle();
        // The clipboard's URI must come from the app's file provider under clipped_images, the
        // same folder the subject was saved to.
        assertTrue(harness.current().getSystemService(android.content.ClipboardManager.class).getPrimaryClip()
                .getItemAt(0).getUri().toString().startsWith("content://com.taltato.gallery.fileprovider/clipped_images/"));
    }
    /** An upward fling on a fitted photo opens its details panel (the handle only marks it). */
    @Test
    public void flingUpOnThePhotoOpensItsDetails() throws Exception {
        GalleryHarness harness = startViewer("content://media/external/images/media/1");
        harness.perform("swipe:touch_area=up");
        FilmstripFragment filmstrip = fragment(harness, FilmstripFragment.class);
        // An upward swipe on the touch area must leave the details state `OPENED`.
        assertEquals(MediaDetailsState.OPENED, filmstrip.getPropertyValue(FilmstripFragment.mediaDetailsState));
    }

    /** Details opened and closed again leave the toolbar shown with the rest of the controls. */
    @Test
    public void closingTheDetailsKeepsTheToolbarShown() throws Exception {
        GalleryHarness harness = startViewer("content://media/external/images/media/1");
        // Swiping up opens the details and swiping down closes them, so the check below runs after
        // a full open and close.
        harness.perform("swipe:touch_area=up");
        harness.perform("swipe:touch_area=down");
        CommonFilmstripFragment filmstrip = fragment(harness, CommonFilmstripFragment.class);
        assertEquals(MediaDetailsState.CLOSED, filmstrip.getPropertyValue(FilmstripFragment.mediaDetailsState));
        assertTrue(filmstrip.isFooterVisible());
        assertTrue(filmstrip.isToolbarVisible());
    }

    /** The footer's "Copy to this album" opens the album picker; the media shown is copied into the album picked. */
    @Test
    public void copyToThisAlbumFromTheViewerCopiesTheMediaShownIntoThePickedAlbum() throws Exception {
        File media = temp.newFolder("media");
        // Trip is a subfolder of the media folder; its green.png becomes media 2, the one the
        // viewer opens.
        File trip = new File(media, "Trip");
        assertTrue(trip.mkdir());
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        for (File file : new File[] {new File(media, "photo0.png"), new File(trip, "green.png")}) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        File volume = temp.newFolder("volume");
        GalleryHarness harness = GalleryHarness.setUp(media, volume, false);
        harness.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/images/media/2"))
                .setClassName("com.taltato.gallery", MediaViewerActivity.class.getName()));
        harness.perform("desc:Copy to this album");
        assertTrue(harness.current() instanceof com.taltato.gallery.activity.MediaSetSelectionActivity);
        harness.perform("id:view_media_set_item_title#1"); // the Camera folder (after the camera's system set)
        assertTrue(harness.current() instanceof MediaViewerActivity);
        // The picked Camera album now has green.png in DCIM/Camera.
        assertTrue(new File(volume, "DCIM/Camera/green.png").isFile());
        // The source file stays in Pictures/Trip.
        assertTrue(new File(volume, "Pictures/Trip/green.png").isFile()); // copied, not moved
    }

    /** An animated GIF (two 1x1 frames, looping) is shown animatable in the viewer, and its animation runs. */
    @Test
    public void animatedGifPlaysInTheViewer() throws Exception {
        File media = temp.newFolder("media");
        // The two frame blocks differ in a single byte, so the GIF has two distinct frames to
        // animate between.
        byte[] frame0 = {0x21, (byte) 0xF9, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0};
        byte[] frame1 = {0x21, (byte) 0xF9, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x4C, 1, 0};
        try (FileOutputStream out = new FileOutputStream(new File(media, "anim.gif"))) {
            out.write("GIF89a".getBytes());
            out.write(new byte[] {1, 0, 1, 0, (byte) 0x80, 0, 0, -1, 0, 0, 0, 0, -1, 0x21, -1, 11});
            out.write("NETSCAPE2.0".getBytes());
            out.write(new byte[] {3, 1, 0, 0, 0});
            out.write(frame0);
            out.write(frame1);
            out.write(0x3B);
        }
        GalleryHarness harness = GalleryHarness.setUp(media, temp.newFolder("volume"), false);
        harness.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/images/media/1"))
                .setClassName("com.taltato.gallery", MediaViewerActivity.class.getName()));
        app.gallery.ui.PhotoView photo = (app.gallery.ui.PhotoView) ((MediaView) harness.view("media_view")).mediaPresenter;
        // The photo view's drawable must wrap an `AnimatablePhotoDrawable`; a still image would
        // not pass this check.
        assertTrue(photo.photoDrawable.originalContent instanceof com.taltato.gallery.drawable.AnimatablePhotoDrawable);
        com.taltato.gallery.drawable.AnimatablePhotoDrawable animated = (com.taltato.gallery.drawable.AnimatablePhotoDrawable) photo.photoDrawable.originalContent;
        // Both the wrapper's animating flag and the inner drawable's `Animatable.isRunning` must
        // be true, so the animation was started, not just set up.
        assertTrue(animated.animating && ((android.graphics.drawable.Animatable) animated.drawable).isRunning());
    }

    /**
     * Builds a size-prefixed box: a 4-byte big-endian size, the type's bytes, then each part in
     * order, with Integers written as 4 big-endian bytes and byte arrays as given. For example,
     * box("url ", 1) is 12 bytes: size 12, "url ", then the int 1.
     */
    private static byte[] box(String type, Object... parts) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        for (Object part : parts) {
            if (part instanceof Integer) out.writeInt((Integer) part); else out.write((byte[]) part);
        }
        // The size counts the 8-byte header, so type must be exactly four bytes, as every call
        // here passes ("url " keeps its space). A longer type overflows the buffer, and a shorter
        // one leaves zeros at the end.
        return ByteBuffer.allocate(8 + body.size()).putInt(8 + body.size()).put(type.getBytes()).put(body.toByteArray()).array();
    }

    /** The viewer on a 64x48 MP4 of ten seconds made here (one H.263 track of ten empty samples), the only media. */
    private GalleryHarness startVideo() throws Exception {
        return startVideo(length -> new byte[0], "clip.mp4", "video");
    }

    /** The same MP4 after head (given the MP4's length: a motion photo's JPEG), the viewer on the kind's media 1. */
    private GalleryHarness startVideo(java.util.function.IntFunction<byte[]> head, String name, String kind) throws Exception {
        File media = temp.newFolder("media");
        // A 36-byte array with three ints set, shared by the movie header and the track header
        // below.
        byte[] matrix = ByteBuffer.allocate(36).putInt(0, 0x10000).putInt(16, 0x10000).putInt(32, 0x40000000).array();
        byte[] ftyp = box("ftyp", "isom".getBytes(), 0x200, "isommp41".getBytes());
        byte[] entry = box("H263", new byte[6], new byte[] {0, 1}, new byte[16], 64 << 16 | 48, 0x480000, 0x480000, 0,
                new byte[] {0, 1}, new byte[32], new byte[] {0, 0x18, -1, -1});
        byte[] stbl = box("stbl", box("stsd", 0, 1, entry), box("stts", 0, 1, 10, 1000), box("stsc", 0, 1, 1, 10, 1),
                box("stsz", 0, 16, 10), box("stco", 0, 1, 0));
        byte[] mdia = box("mdia", box("mdhd", 0, 0, 0, 1000, 10000, 0x55c40000), box("hdlr", 0, 0, "vide".getBytes(), 0, 0, 0, new byte[1]),
                box("minf", box("vmhd", 1, 0, 0), box("dinf", box("dref", 0, 1, box("url ", 1))), stbl));
        byte[] moov = box("moov", box("mvhd", 0, 0, 0, 1000, 10000, 0x10000, 0x01000000, 0, 0, matrix, new byte[24], 2),
                box("trak", box("tkhd", 7, 0, 0, 1, 0, 10000, 0, 0, 0, 0, matrix, 64 << 16, 48 << 16), mdia));
        // The int patched here is the last 4 bytes of moov, i.e. the chunk offset. ftyp.length +
        // moov.length + 8 skips ftyp, moov and mdat's own 8-byte header, landing on mdat's first
        // data byte.
        ByteBuffer.wrap(moov).putInt(moov.length - 4, ftyp.length + moov.length + 8); // stco, the last box: the samples follow
        try (FileOutputStream out = new FileOutputStream(new File(media, name))) {
            // The head receives the MP4's full length: ftyp, moov and a 168-byte mdat (8 header
            // bytes plus 160 data bytes).
            out.write(head.apply(ftyp.length + moov.length + 168));
            out.write(ftyp);
            out.write(moov);
            out.write(box("mdat", new byte[160]));
        }
        GalleryHarness harness = GalleryHarness.setUp(media, temp.newFolder("volume"), false);
        // kind picks the URI's collection: "video" for the plain MP4, "images" for the motion
        // photo.
        harness.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/" + kind + "/media/1"))
                .setClassName("com.taltato.gallery", MediaViewerActivity.class.getName()));
        return harness;
    }

    /** A motion photo (a JPEG whose XMP marks the MP4 appended to it) is shown with its video in the viewer. */
    @Test
    public void motionPhotoShowsItsVideoInTheViewer() throws Exception {
        // The head is a JPEG with an Exif segment and then an XMP segment inserted right after its
        // first two bytes. The XMP's MicroVideoOffset is set to the MP4's length.
        GalleryHarness harness = startVideo(length -> {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            byte[] xmp = ("http://ns.adobe.com/xap/1.0/\0<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf="
                    + "\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"><rdf:Description xmlns:GCamera=\"http://ns.google.com/photos/1.0/camera/\""
                    + " GCamera:MicroVideo=\"1\" GCamera:MicroVideoOffset=\"" + length + "\"/></rdf:RDF></x:xmpmeta>").getBytes();
            byte[] bytes = jpeg.toByteArray();
            byte[] exif = {-1, -31, 0, 22, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8, 0, 0, 0, 0, 0, 0}; // a camera's JPEG starts with Exif
            // 28 extra bytes are the 24-byte Exif array plus the 2-byte marker and the 2-byte
            // segment length. The length counts itself, hence 2 + xmp.length.
            return ByteBuffer.allocate(bytes.length + 28 + xmp.length).put(bytes, 0, 2).put(exif).putShort((short) 0xFFE1)
                    .putShort((short) (2 + xmp.length)).put(xmp).put(bytes, 2, bytes.length - 2).array();
        }, "motion.jpg", "images");
        MediaView media = playing(harness);
        // The motion photo is presented by a `MediaContainerView` rather than a plain photo view,
        // and its video must reach `PLAYING`.
        assertTrue(media.mediaPresenter instanceof app.gallery.ui.MediaContainerView);
        assertEquals(VideoState.PLAYING, media.getVideoState());
    }

    /** The viewer's media once its video plays (prepared on the player's own thread). */
    private static MediaView playing(GalleryHarness harness) throws InterruptedException {
        MediaView media = (MediaView) harness.view("media_view");
        // Waits at most 750 rounds, each advancing the main looper's clock by 20 ms and sleeping
        // 20 ms of real time, about 15 s in all. The player prepares on its own thread, so both
        // clocks must move. The loop stops once the state is PLAYING and a duration is known. On
        // timeout it returns anyway, and the caller's assertions then fail.
        for (int i = 0; i < 750 && (media.getVideoState() != VideoState.PLAYING || media.getVideoDuration() <= 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return media;
    }

    /** A video plays when shown; a tap on its seek bar pauses it, seeks to that point and plays on. */
    @Test
    public void videoPlaysWhenShownAndATapOnItsSeekBarSeeksThere() throws Exception {
        GalleryHarness harness = startVideo();
        MediaView media = playing(harness);
        assertEquals(VideoState.PLAYING, media.getVideoState());
        assertEquals(10000, media.getVideoDuration());
        // A position below 7000 ms before the tap makes the later check of at least 7500 ms show a
        // real seek.
        assertTrue(media.getVideoPosition() < 7000);

        View bar = harness.view("video_seekbar");
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // The tap lands at 75% of the seek bar's width; of a 10,000 ms video that is 7500 ms, the
        // least position the test accepts afterwards.
        float x = at[0] + bar.getWidth() * 0.75f, y = at[1] + bar.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        bar.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        GalleryHarness.settle();
        assertEquals(VideoState.PLAYING, media.getVideoState());
        assertTrue(media.getVideoPosition() >= 7500);
    }

    /**
     * A video with sound (its audio track as Robolectric's media extractor reports it) takes
     * the audio focus as it plays, is muted when the device's music volume goes to 0, and pauses
     * when the focus is lost.
     */
    @Test
    public void videoWithSoundTakesTheAudioFocusIsMutedWithTheDeviceAndPausesOnFocusLoss() throws Exception {
        // Every file descriptor maps to the one data-source key, so the audio track added for that
        // key is reported for the media-store file the viewer opens.
        DataSource.setFileDescriptorTransform((fd, offset) -> "media-store file");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("media-store file"),
                MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), new byte[0]);
        GalleryHarness harness = startVideo();
        MediaView media = playing(harness);
        AudioManager audio = harness.current().getSystemService(AudioManager.class);
        ShadowAudioManager.AudioFocusRequest focus = shadowOf(audio).getLastAudioFocusRequest();
        assertNotNull(focus);

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // Setting the stream volume alone is not enough for the test; the change is also announced
        // on the music-volume settings URI, and the player's volume must then be 0.
        harness.current().getContentResolver().notifyChange(Settings.System.getUriFor("volume_music_speaker"), null);
        GalleryHarness.settle();
        assertEquals(0f, ((ExoPlayer) ((VideoView) media.mediaPresenter).player.player).getVolume(), 0f);

        // The focus listener is called directly with `AUDIOFOCUS_LOSS`, as the system would call
        // it, and the video must pause.
        focus.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        GalleryHarness.settle();
        assertEquals(VideoState.PAUSED, media.getVideoState());
    }

    /** A fling on a zoomed-in photo slows down and comes to rest, the photo still covering the view. */
    @Test
    public void flingOnAZoomedPhotoComesToRest() throws Exception {
        GalleryHarness harness = startViewer("content://media/external/images/media/1");
        MediaView media = (MediaView) harness.view("media_view");
        // A double tap zooms in first, so the swipe moves the photo instead of fitting it.
        harness.perform("double:touch_area");
        GalleryHarness.swipe(harness.view("touch_area"), "up"); // across, the pager takes the swipe
        // Runs main-looper tasks one at a time, at most 120, while the fling's pending step is
        // scheduled, so the fling runs frame by frame instead of in one jump.
        for (int frame = 0; frame < 120 && media.pendingTask.isScheduled(); frame++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertFalse(media.pendingTask.isScheduled()); // the fling's steps ended
        // The bounds are copied here; after a full settle they must be unchanged, proving nothing
        // moves once the fling has stopped.
        Rect rest = new Rect(media.mediaDisplayBounds);
        GalleryHarness.settle();
        assertEquals(rest, media.mediaDisplayBounds);
        // The resting bounds still contain the whole view, so the fling did not pull the photo's
        // edge into view.
        assertTrue(rest.contains(0, 0, media.getWidth(), media.getHeight()));
    }
}
