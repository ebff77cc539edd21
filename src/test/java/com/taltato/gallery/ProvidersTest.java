/*
 * Reaches the gallery's content providers, its external-command receiver, the camera processing
 * service and the background analysis from outside, through the application's ContentResolver,
 * broadcasts, and Robolectric's alarm and power shadows. setUp seeds the harness's sample pictures
 * into the stub media store, registers the three providers and then launches AboutGalleryActivity,
 * so each test starts with the app running. Several provider calls are wrapped in
 * GalleryHarness.fromClient. GalleryHarness.settle lets queued work run before results are checked
 * through MediaManagerImpl or ShadowLog.
 */
package com.taltato.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import androidx.fragment.app.FragmentActivity;
import app.collection.TaskUtils;
import app.media2.MediaEvents;
import app.media2.MediaKey;
import com.taltato.gallery.activity.AboutGalleryActivity;
import com.taltato.gallery.exported.globalsearch.GalleryResult;
import com.taltato.gallery.fragment.SingleMediaFilmstripFragment;
import com.taltato.gallery.harness.GalleryHarness;
import com.taltato.gallery.media.MediaManagerImpl;
import com.taltato.gallery.provider.CameraMediaProcessingContentProvider;
import com.taltato.gallery.provider.MediaContentProvider;
import com.taltato.gallery.provider.MediaSearchProvider;
import com.taltato.gallery.service.CameraProcessingService;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/**
 * The providers, receivers and service as other apps and the system reach them, with
 * the media-store sync, the thumbnails and the background work behind them. The gallery is open (an
 * activity started), since the media store source synchronizes only then.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProvidersTest {
    @Rule public TemporaryFolder temp = new TemporaryFolder();
    /**
     * The cast to GalleryApplication gives getComponent, which returns the app's components looked
     * up by class.
     */
    private final GalleryApplication app = (GalleryApplication) RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private GalleryHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = GalleryHarness.setUp(GalleryHarness.pictures(temp.newFolder("media"))
, temp.newFolder("volume"), false);
        // The providers are registered before the launch, so they exist before any activity
        // starts.
        Robolectric.setupContentProvider(MediaContentProvider.class);
        Robolectric.setupContentProvider(MediaSearchProvider.class);
        Robolectric.setupContentProvider(CameraMediaProcessingContentProvider.class);
        harness.launch(new Intent(app, AboutGalleryActivity.class));
    }

    private MediaManagerImpl manager() {
        // The MediaEvents component is the media manager; the cast exposes getAllMediaKeys and
        // containsMedia.
        return (MediaManagerImpl) app.getComponent(MediaEvents.class);
    }

    private long mediaStoreId(String name) {
        // Looks a picture up in the stub media store by display name; a missing name fails the
        // assertion rather than returning a wrong id.
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {"_id"},
                "_display_name=?", new String[] {name}, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getLong(0);
        }
    }

    @Test
    public void mediaStoreIsSyncedAtStart() {
        List<MediaKey> keys = manager().getAllMediaKeys();
        // Three keys, one per sample picture; each key has source MediaStore and the media store's
        // _id as its id.
        assertEquals(3, keys.size());
        assertTrue(keys.contains(new MediaKey("MediaStore", String.valueOf(mediaStoreId("green.png")))));
    }

    @Test
    public void mediaContentProviderAnswersForAnImageUri() throws Exception {
        long id = mediaStoreId("blue.png");
        // The provider path carries a media-store path after image/media/, with the numeric id
        // last.
        Uri uri = Uri.parse("content://com.taltato.gallery.provider.MediaContentProvider/image/media/external/images/media/" + id);
        // getType answers with a wildcard image type.
        assertEquals("image/*", resolver.getType(uri));
        String row = GalleryHarness.fromClient(() -> {
            try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
                cursor.moveToFirst();
                // Column 0 of the first row is expected to hold the display name.
                return cursor.getString(0);
            }
        });
        assertEquals("blue.png", row);
    }

    /** A query of an id that no media has waits for that media until the asking app cancels it, then answers null. */
    @Test
    public void mediaContentProviderAnswersNullForAnUnknownIdOnceTheCallerCancels() throws Exception {
        Uri uri = Uri.parse("content://com.taltato.gallery.provider.MediaContentProvider/image/media/external/images/media/999999");
        CancellationSignal signal = new CancellationSignal();
        // The cancel fires after one second of main-looper time; without it the query has nothing
        // to end its wait.
        new Handler(Looper.getMainLooper()).postDelayed(signal::cancel, 1000);
        assertNull(GalleryHarness.fromClient(() -> resolver.query(uri, null, null, signal)));
    }

    @Test
    public void globalSearchFindsMediaByYear() throws Exception {
        Bundle extras = new Bundle();
        // The keyword is the current year; the sample pictures were written now, so all three
        // match.
        extras.putString("search_keywords", String.valueOf(java.time.Year.now().getValue()));
        Bundle answer = GalleryHarness.fromClient(() -> resolver.call(Uri.parse("content://com.taltato.gallery.provider.MediaSearchProvider"),
                "global_search", null, extras));
        // The answer bundle carries the result as a Parcelable under search_result.
        GalleryResult result = answer.getParcelable("search_result", GalleryResult.class);
        assertEquals(3, result.getResult().size());
    }

    /**
     * Runs one global_search call with the given keywords and unwraps its GalleryResult; if the
     * bundle lacks a result, the caller's next call on it throws NullPointerException.
     */
    private GalleryResult globalSearch(String keywords) throws Exception {
        Bundle extras = new Bundle();
        extras.putString("search_keywords", keywords);
        return GalleryHarness.fromClient(() -> resolver.call(Uri.parse("content://com.taltato.gallery.provider.MediaSearchProvider"),
                "global_search", null, extras)).getParcelable("search_result", GalleryResult.class);
    }

    /** The search index's months: the month taken, with or without its year, finds the pictures. */
    @Test
    public void globalSearchFindsMediaByTheMonthTaken() throws Exception {
        // The full month name in the default locale.
        String month = java.time.LocalDate.now().getMonth().getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.getDefault());
        assertEquals(3, globalSearch(month + " " + java.time.Year.now().getValue()).getResult().size());
        assertEquals(3, globalSearch(month).getResult().size());
    }

    /** The global search's detail intent, given a media it found, views that one media alone. */
    @Test
    public void globalSearchDetailIntentViewsOnlyTheMediaFound() throws Exception {
        GalleryResult result = globalSearch(String.valueOf(java.time.Year.now().getValue()));
        // The first hit's content Uri; its numeric id becomes the expected key.
        Uri found = result.getResult().get(0).getContentUri();
        // new Intent(Intent) copies the detail intent, so setData leaves the one in the result
        // untouched.
        harness.launch(new Intent(result.getDetailIntent()).setData(found));
        // Only the first fragment is checked, and it must be the single-media filmstrip.
        Object shown = ((FragmentActivity) harness.current()).getSupportFragmentManager().getFragments().get(0);
        assertTrue(shown instanceof SingleMediaFilmstripFragment);
        // The key prints as its source and id joined by a colon.
        assertEquals("MediaStore:" + ContentUris.parseId(found),
                String.valueOf(((SingleMediaFilmstripFragment) shown).getPropertyValue(SingleMediaFilmstripFragment.MEDIA_KEY)));
    }

    /** A picture the media store reports as inserted (its change notification) is synced. */
    @Test
    public void mediaStoreChangeNotificationSyncsTheNewMedia() throws Exception {
        File added = new File(stubs.mediastore.MediaStoreProvider.getVolumeRoot(), "Pictures/Trip/added.png");
        Files.copy(new File(temp.getRoot(), "media/blue.png").toPath(), added.toPath());
        // scanFile inserts the row and returns its Uri, whose last segment is the new id.
        String id = String.valueOf(ContentUris.parseId(stubs.mediastore.MediaStoreProvider.scanFile(added.getPath())));
        // The first settle lets the change notification reach the app.
        GalleryHarness.settle();
        GalleryHarness.settle(); // the partial synchronization waits a second after the change
        assertTrue(manager().containsMedia(new MediaKey("MediaStore", id)));
    }

    @Test
    public void cameraNotifyChangeSyncsTheNewMedia() throws Exception {
        // This time the file goes under the camera path, and the app is told directly through the
        // camera provider's notifyChange call with the media id.
        File added = new File(stubs.mediastore.MediaStoreProvider.getVolumeRoot(), GalleryHarness.CAMERA_PATH + "/shot.png");
        Files.copy(new File(temp.getRoot(), "media/blue.png").toPath(), added.toPath());
        String id = String.valueOf(ContentUris.parseId(stubs.mediastore.MediaStoreProvider.scanFile(added.getPath())));
        Bundle extras = new Bundle();
        extras.putString("mediaId", id);
        resolver.call(Uri.parse("content://com.taltato.gallery.provider.CameraMediaProcessingContentProvider"), "notifyChange", null, extras);
        // One settle is enough here; the test does not wait for the second-long delay that follows
        // a change notification.
        GalleryHarness.settle();
        assertTrue(manager().containsMedia(new MediaKey("MediaStore", id)));
    }

    @Test
    public void externalHdrCommandIsRefusedWithoutThePasscode() {
        // An explicit broadcast to ExternalCommandReceiver carrying a wrong passcode.
        Intent command = new Intent("com.taltato.gallery.action.ENABLE_HDR").setClass(app, ExternalCommandReceiver.class)
                .putExtra("passcode", "not-the-passcode");
        app.sendBroadcast(command);
        GalleryHarness.settle();
        String tag = TaskUtils.galleryTag("ExternalCommandReceiver");
        // The refusal shows only as the first log line under the receiver's gallery tag.
        assertEquals("Invalid passcode", ShadowLog.getLogsForTag(tag).get(0).msg);
    }

    /**
     * True once any MediaAnalysisManagerImpl log line starts with the prefix. "startAnalysis,
     * cannot start in current state…" does not start with "startAnalysis, mode:", so the two
     * checks below stay apart.
     */
    private static boolean logged(String prefix) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TaskUtils.galleryTag("MediaAnalysisManagerImpl"))) {
            if (item.msg.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Background analysis waits for its alarm (the trigger receivers), and runs only with the
     * screen off, on the charger and the battery high enough, the first sync done.
     */
    @Test
    public void backgroundAnalysisRunsOnItsAlarmOnlyWhenTheDeviceIsIdleAndCharging() {
        // Six seconds of main-looper time let delayed start-up work run, including scheduling the
        // alarm read next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Logs are cleared so that only lines from the first firing onward count.
        ShadowLog.clear();
        // First firing: the screen is still interactive and no charger is reported, so analysis is
        // refused.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        GalleryHarness.settle();
        assertTrue(logged("startAnalysis, cannot start in current state, mode: BACKGROUND"));
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // A sticky battery broadcast: charging on AC at level 90 of scale 100, that is 90 %.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra("plugged", BatteryManager.BATTERY_PLUGGED_AC).putExtra("level", 90).putExtra("scale", 100));
        GalleryHarness.settle();
        // The state change alone does not start analysis; it waits for the next alarm.
        assertFalse(logged("startAnalysis, mode: BACKGROUND"));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        GalleryHarness.settle();
        assertTrue(logged("startAnalysis, mode: BACKGROUND"));
    }

    /** When the clipped-image exporter starts, its cache drops the pictures kept over 30 days. */
    @Test
    public void clippedImageCacheDropsOldPicturesWhenTheExporterStarts() throws Exception {
        // The exporter's cache folder is clipped_images under the app's cache dir.
        File clips = new File(app.getCacheDir(), "clipped_images");
        File old = new File(clips, "old.png");
        File recent = new File(clips, "recent.png");
        assertTrue(clips.mkdirs());
        Files.write(old.toPath(), new byte[] {1});
        Files.write(recent.toPath(), new byte[] {2});
        // 31 days back puts old.png past the 30-day limit, while recent.png keeps its fresh write
        // time.
        assertTrue(old.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31)));
        // Asking for the component creates the exporter, which starts the cleanup; the returned
        // object is not needed.
        app.getComponent(FileExportManagerImpl.class);
        // The cleanup is waited for by polling: up to 100 checks 20 ms apart, about two seconds,
        // stopping early once old.png is gone.
        for (int i = 0; i < 100 && old.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    @Test
    public void cameraProcessingServiceAnswersABind() {
        // setupService builds the service through its lifecycle; onBind with an empty intent must
        // still return a binder.
        IBinder binder = Robolectric.setupService(CameraProcessingService.class).onBind(new Intent());
        assertNotNull(binder);
    }

    /** An empty keyword answers the failed result at once, and the next search still answers. */
    @Test
    public void globalSearchAnswersAnEmptyKeywordAsFailedAndTheNextSearchStillAnswers() throws Exception {
        // The failed result carries code -1.
        assertEquals(-1, globalSearch("").getCode());
        // A year search right after it still finds all three pictures.
        assertEquals(3, globalSearch(String.valueOf(java.time.Year.now().getValue())).getResult().size());
    }
}
