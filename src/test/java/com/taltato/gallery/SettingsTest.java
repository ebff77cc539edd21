/*
 * Each test starts one settings, About, permission or viewer activity through GalleryHarness, over
 * a volume filled from the harness's three pictures and without the proxy app, then checks the
 * texts, views, permission requests or result the activity leaves. setUp builds a fresh harness
 * per test, and launch must come before any perform, view or current call, since those need an
 * activity on the stack.
 */
package com.taltato.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.TextView;
import com.taltato.gallery.activity.AboutGalleryActivity;
import com.taltato.gallery.activity.EntryMediaSetSettingsActivity;
import com.taltato.gallery.activity.GallerySettingsActivity;
import com.taltato.gallery.activity.RequiredPermissionsRequestingActivity;
import com.taltato.gallery.harness.GalleryHarness;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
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
import org.robolectric.shadows.ShadowActivity;

/** The settings screens and the media permission pages, started as the app starts them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    /**
     * Gives each test new media and volume folders, so no media-store state carries over between
     * tests.
     */
    @Rule public TemporaryFolder temp = new TemporaryFolder();
    private GalleryHarness harness;

    @Before
    public void setUp() throws Exception {
        // pictures puts green.png under Trip, so the volume has a Pictures/Trip album besides the
        // camera's two photos; the album test depends on it.
        harness = GalleryHarness.setUp(GalleryHarness.pictures(temp.newFolder("media")), temp.newFolder("volume"), false);
    }


    /**
     * Naming the class makes the intent explicit, so launch uses its component as is; the
     * application context gives it the app's package, which launch requires.
     */
    private static Intent start(Class<? extends Activity> activity) {
        return new Intent(RuntimeEnvironment.getApplication(), activity);
    }

    /** The texts of the views shown on the window on top. */
    private List<String> texts() {
        // The first of windows() is the activity's own decor window, because windows() lists
        // bottom to top starting at the decor, so dialogs or popups over it are not read.
        List<String> texts = new ArrayList<>();
        for (View view : GalleryHarness.shownViews(harness.windows().get(0))) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void gallerySettingsShowVersionAndHideFaceGroupResetWhileTheLicenceRefuses() {
        harness.launch(start(GallerySettingsActivity.class));
        List<String> texts = texts();
        assertTrue(texts.toString(), texts.contains("Settings"));
        // Depth-first order puts a preference's summary right after its title, so "1.0" must sit
        // at the index after "Version". If "Version" were missing, indexOf gives -1, and the check
        // would demand "1.0" at index 0.
        assertEquals(texts.toString(), texts.indexOf("Version") + 1, texts.indexOf("1.0"));
        String reset = "Reset people";
        assertFalse(texts.toString(), texts.contains(reset));
    }

    @Test
    public void entryMediaSetSettingsListAlbumsAndToggleOne() {
        harness.launch(start(EntryMediaSetSettingsActivity.class));
        List<String> texts = texts();
        assertTrue(texts.toString(), texts.contains("Trip"));
        // Row numbers count shown rows, so label#N and checkbox#N are the same row; if "Trip" is
        // never found, view throws IllegalStateException instead of looping on.
        int row = 0;
        while (!"Trip".equals(((TextView) harness.view("label#" + row)).getText().toString())) {
            row++;
        }
        Checkable box = (Checkable) harness.view("checkbox#" + row);
        boolean was = box.isChecked();
        harness.perform("id:checkbox#" + row);
        // The box is looked up again after the step, since the list may rebind its rows while
        // settling.
        assertEquals(!was, ((Checkable) harness.view("checkbox#" + row)).isChecked());
    }

    @Test
    public void aboutLoadsTheBundledTermsPage() throws IOException {
        harness.launch(start(AboutGalleryActivity.class));
        assertTrue(texts().contains("About Gallery"));
        WebView terms = harness.current().findViewById(R.id.terms_of_service);
        assertEquals("file:///android_asset/terms_of_service_en.html", shadowOf(terms).getLastLoadedUrl());
        // Reading the asset checks that the URL above points at a real bundled page.
        try (InputStream page = harness.current().getAssets().open("terms_of_service_en.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Terms of Service</h1>"));
        }
    }

    @Test
    public void permissionPagesAskForMediaReadingAndFinishOnceGranted() {
        String[] reading = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        // Denying the user-selected permission too keeps the activity from treating partial access
        // as granted, so its page asks.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(reading);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        harness.launch(start(RequiredPermissionsRequestingActivity.class));
        Activity activity = harness.current();
        harness.perform("id:button_action");
        ((RequiredPermissionsRequestingActivity) activity).mediaReadingPage.findViewById(R.id.button_action).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(reading);
        // Robolectric records permission requests without answering them, so the grant is
        // delivered by hand. No afterStep runs here, so the harness still holds the finishing
        // activity for the checks below.
        activity.onRequestPermissionsResult(request.requestCode, reading,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** The optional media-location permission is asked when the viewer resumes; refused once, it is not asked again. */
    @Test
    public void mediaLocationIsAskedOnceAndNotAgainOnceRefused() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_MEDIA_LOCATION);
        harness.launch(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("content://media/external/images/media/1"))
                .setClass(RuntimeEnvironment.getApplication(), com.taltato.gallery.activity.MediaViewerActivity.class));
        Activity viewer = harness.current();
        ShadowActivity.PermissionsRequest asked = shadowOf(viewer).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_MEDIA_LOCATION, asked.requestedPermissions[0]);
        viewer.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // Starting About pauses and stops the viewer; going back finishes About, and finishTop
        // restarts and resumes the viewer.
        harness.launch(start(AboutGalleryActivity.class));
        harness.perform("back");
        assertSame(viewer, harness.current());
        // The same request object shows that the resume made no new request.
        assertSame(asked, shadowOf(viewer).getLastRequestedPermission());
    }

    @Test
    public void permissionPagesFinishWithoutResultWhenRefused() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        harness.launch(start(RequiredPermissionsRequestingActivity.class));
        Activity activity = harness.current();
        harness.perform("back");
        // Back finishes the only activity, so the harness's screen stack is empty and current
        // returns null.
        assertNull(harness.current());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
