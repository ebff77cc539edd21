/*
 * Writes one JPEG carrying camera, exposure and GPS tags, opens it in the viewer and swipes the
 * details panel up. It then drags the panel by hand with a helper that sends raw touch events
 * through the root view. Between events the helper advances the paused main looper's clock, so the
 * gesture code sees real timing. Afterwards the test steps the looper task by task to sample the
 * fling. A final settle must leave the panel where it stopped.
 */
package com.taltato.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import androidx.exifinterface.media.ExifInterface;
import com.taltato.gallery.harness.GalleryHarness;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The viewer's details panel, opened on a photo whose EXIF fills it past the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailsPanelTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** A vertical drag from y0 to y1 on the view's centre line: DOWN, MOVEs stepMs apart, UP. */
    private static void drag(View view, float y0, float y1, int steps, int stepMs) {
        // The position comes in window coordinates, and y0 and y1 are taken the same way, since
        // every event goes to the root view.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        // Every event keeps down as its down time, which ties them into one gesture.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= steps; i++) {
            // Idling the paused main looper moves SystemClock forward by stepMs, so each event's
            // time grows and the velocity tracker sees the drag's real speed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            // Step i lands at y0 + (y1 - y0) * i / steps; with the test's values, at[1] + 50 to
            // at[1] - 10 in 10 steps, each move goes 6 px up and the UP lands exactly on y1.
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                    i < steps ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x, y0 + (y1 - y0) * i / steps, 0));
        }
    }

    /** A slow drag up on the open details panel flings it on; the fling slows down and the panel comes to rest short of its top. */
    @Test
    public void slowDragOnTheOpenDetailsPanelComesToRest() throws Exception {
        File media = temp.newFolder("media");
        File shot = new File(media, "shot.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface tags = new ExifInterface(shot);
        tags.setAttribute(ExifInterface.TAG_MAKE, "Taltato");
        tags.setAttribute(ExifInterface.TAG_MODEL, "Phone 2");
        tags.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, "0.004");
        tags.setLatLong(48.8584, 2.2945);
        tags.saveAttributes();
        GalleryHarness harness = GalleryHarness.setUp(media, temp.newFolder("volume"), false);
        harness.launch(null);
        harness.perform("id:thumbnail#0");
        // This swipe opens the panel; its top in the window, read next, is where the drag starts.
        harness.perform("swipe:touch_area=up");
        View area = harness.view("touch_area");
        View panel = harness.view("media_details_container");
        int[] at = new int[2];
        panel.getLocationInWindow(at);
        // 60 px in 10 steps of 30 ms, so about 0.2 px per ms, starting 50 px inside the panel.
        drag(area, at[1] + 50, at[1] - 10, 10, 30);
        // Translation at release; the resting value must lie between this and 0.
        float released = panel.getTranslationY();
        // Each runOneTask runs a single queued main-looper task, so the fling is sampled for at
        // most 120 steps rather than run to its end.
        for (int frame = 0; frame < 120; frame++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        float rest = panel.getTranslationY();
        assertTrue(rest > 0 && rest < released);
        // settle must change nothing: the panel has truly stopped and was not just caught
        // mid-flight.
        GalleryHarness.settle();
        assertEquals(rest, panel.getTranslationY(), 0f);
    }
}
