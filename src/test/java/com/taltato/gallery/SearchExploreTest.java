/*
 * Robolectric tests that drive the gallery's search and Explore screens through GalleryHarness
 * and, for faces, through the face store directly. Each test first builds a media folder in the
 * temporary folder, which the harness serves as the media store. Face tests then write face
 * records as JSON files where the store keeps them and make the store reload them. Asynchronous
 * work finishes only when a test settles it: the face store's executor first, then the main
 * looper, so every action that starts a task is followed by a settle before its results are
 * checked. A class-wide system property gives the device a face feature, so the app's FaceManager
 * component is the class-cast BeldatecFaceManager.
 */
package com.taltato.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import androidx.exifinterface.media.ExifInterface;
import app.collection.TaskUtils;
import app.gallery.filter.FaceGroupSuggestion;
import app.gallery.filter.KeywordSuggestion;
import app.gallery.filter.LocationSuggestion;
import app.gallery.filter.YearMonthSuggestion;
import app.location.LocationManager;
import app.media.MediaBackgroundTask;
import androidx.recyclerview.widget.RecyclerView;
import app.collection.PlainList;
import app.media2.AnalysisStateHolder;
import app.media2.FaceManager;
import app.media2.FaceManagerTask;
import app.media2.MediaInfo2;
import app.media2.FaceGroupItem;
import app.media2.MediaKey;
import app.media2.MediaSetKey;
import app.gallery.ui.BindingHolder;
import com.taltato.gallery.media.MediaSetType;
import app.media2.SceneEventsRegistry;
import app.media2.SceneGroup;
import app.task.CancellationSource;
import app.task.CancellationToken;
import app.task.Task;
import app.util.SceneManagerHelper;
import com.taltato.gallery.activity.GallerySettingsActivity;
import com.taltato.gallery.activity.MediaSelectionActivity;
import com.taltato.gallery.activity.MediaViewerActivity;
import com.taltato.gallery.harness.GalleryHarness;
import com.taltato.gallery.lifecycle.MediaSearchViewModel;
import com.taltato.gallery.media.BeldatecFaceManager;
import com.taltato.gallery.media.MediaAnalysisManagerImpl;
import com.taltato.gallery.media.MediaManagerImpl;
import com.taltato.gallery.view.ThumbnailView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Search (keywords, suggestions, the search index) and the face groups of the Explore tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchExploreTest {
    /**
     * A fresh directory for each test. mediaOf and analysed both create a folder named "media" in
     * it, so a test uses only one of them.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs once before any test of the class builds its application, so every test's app sees the
     * property when its components are made.
     */
    @BeforeClass
    public static void deviceWithFaceFeature() {
        // The face store is the vendor's (BeldatecFaceManager) only on devices with a face feature.
        System.setProperty("device.features", "NTF_GALAGA");
    }

    @AfterClass
    public static void deviceWithoutFeatures() {
        // Cleared so that test classes run later in the same JVM get an app without the feature.
        System.clearProperty("device.features");
    }

    /** Pictures taken (last modified) in June of the years and a blank video, in the media store stand-in. */
    private GalleryHarness mediaOf(int... years) throws Exception {
        // Each year gives an 8x8 PNG named after it, so mediaOf(2021, 2023) yields 2021.png,
        // 2023.png and clip.mp4, three media in all. The year keywords the search suggests come
        // from these files' times.
        File media = folder.newFolder("media");
        for (int year : years) {
            File file = new File(media, year + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // getInstance starts from now and set changes only the date, so the time of day stays
            // the current one in the default time zone.
            Calendar taken = Calendar.getInstance();
            taken.set(year, Calendar.JUNE, 1);
            file.setLastModified(taken.getTimeInMillis());
        }
        // 64 zero bytes named .mp4: the one video, and the only media a "Video" keyword should
        // match.
        Files.write(new File(media, "clip.mp4").toPath(), new byte[64]);
        return GalleryHarness.setUp(media, folder.newFolder("volume"), false);
    }

    /**
     * Turns a result list into titles so that tests can compare it to a list of file names, order
     * included; an item that is not a MediaInfo2 throws ClassCastException.
     */
    private static List<String> names(List<?> media) {
        List<String> names = new ArrayList<>();
        for (Object item : media) {
            names.add(((MediaInfo2) item).getTitle());
        }
        return names;
    }

    @Test
    public void searchStartedWithKeywordExtrasShowsTheMatchingMedia() throws Exception {
        GalleryHarness harness = mediaOf(2021, 2023);
        // A launcher intent carrying extras that open the app straight in search mode with "Video"
        // as its keyword.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("view_mode", "MEDIA_SEARCH").putStringArrayListExtra("search_keywords", new ArrayList<>(List.of("Video")));
        harness.launch(intent);
        assertEquals("Video", ((TextView) harness.view("search_keyword_text")).getText().toString());
        int shown = 0;
        // Counts only thumbnails inside the result container. Of the two pictures and the video,
        // only clip.mp4 should be there.
        for (View view : GalleryHarness.shownViews(harness.view("media_list_container"))) {
            shown += view.getId() == harness.id("thumbnail") ? 1 : 0;
        }
        assertEquals(1, shown);
    }

    @Test
    public void exploreTabWithoutFaceOrSceneGroupsSaysSo() throws Exception {
        GalleryHarness harness = mediaOf(2021);
        harness.launch(null);
        harness.perform("id:entry_footer_explore");
        // Face and scene analysis stop at the vendors' licence: no group is made.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.explore_empty_message),
                ((TextView) harness.view("header_title")).getText().toString());
    }

    @Test
    public void typedTextIsSuggestedTheYearsOfTheSearchIndexAndAPickedYearShowsItsMedia() throws Exception {
        // Two pictures dated 2021 and 2023, so typing "202" should bring both years as
        // suggestions.
        GalleryHarness harness = mediaOf(2021, 2023);
        harness.launch(null);
        harness.perform("id:entry_footer_explore");
        harness.perform("id:collapse_header_clickbox");
        // The drop-down under the search box lists the search index's years that start so.
        harness.perform("type:search_text=202");
        List<String> keywords = new ArrayList<>();
        // The last window is the drop-down opened by typing, on top of the activity's window.
        for (View view : GalleryHarness.shownViews(harness.windows().get(harness.windows().size() - 1))) {
            if (view.getId() == harness.id("suggestion_keyword")) {
                keywords.add(((TextView) view).getText().toString());
            }
        }
        assertTrue(keywords.toString(), keywords.containsAll(List.of("2021", "2023")));
        // The "#n" suffix picks the nth matching view; the index of "2021" is looked up because
        // the suggestions' order is not checked.
        harness.perform("id:suggestion_keyword#" + keywords.indexOf("2021"));
        assertEquals("2021", ((TextView) harness.view("search_keyword_text")).getText().toString());
        // Only 2021.png was modified in 2021, so exactly one thumbnail remains.
        assertEquals(1, thumbnails(harness));
    }

    @Test
    public void anEmptySearchIsRefusedAndSuggestsNothing() throws Exception {
        GalleryHarness harness = mediaOf(2021);
        harness.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("view_mode", "MEDIA_SEARCH"));
        // Two spaces set as the field's text.
        harness.perform("text:search_text=  ");
        // The blank text stays in the box: no keyword is made, nothing is suggested or found.
        AutoCompleteTextView field = (AutoCompleteTextView) harness.view("search_text");
        assertEquals("  ", field.getText().toString());
        assertFalse(field.isPopupShowing());
        // keywords_list stays GONE only while the search holds no keyword, so the blank text was
        // not turned into one.
        assertEquals(View.GONE, harness.current().findViewById(harness.id("keywords_list")).getVisibility());
        assertEquals(0, thumbnails(harness));
    }

    /** The face store with face records {id, group} put where it keeps them, loaded as the start loads them. */
    private static BeldatecFaceManager faceStoreOf(int[]... records) throws Exception {
        GalleryApplication app = (GalleryApplication) RuntimeEnvironment.getApplication();
        File faces = new File(app.getDir("st_face_group_manager", 0), "faces");
        for (int[] face : records) {
            File slot = new File(faces, String.valueOf(face[0] % BeldatecFaceManager.FACE_SLOT_COUNT));
            slot.mkdirs();
            Files.write(new File(slot, String.valueOf(face[0])).toPath(), ("{\"id\":" + face[0] + ",\"g\":" + face[1] + ",\"bg\":"
                    + face[1] + ",\"q\":0.9,\"pt\":0,\"b\":[0.1,0.1,0.5,0.5],\"f\":\"AAAA\"}").getBytes());
        }
        // The store the application made at start; the cast holds only while the class's device
        // property is set.
        BeldatecFaceManager store = (BeldatecFaceManager) app.getComponent(FaceManager.class);
        // The face records were put after the start's load: load them as the start does.
        store.getExecutor().submit(new FaceManagerTask(store, 2)).get();
        // get() waits for the loading task on the executor, then settle delivers whatever it
        // posted to the main thread.
        GalleryHarness.settle();
        return store;
    }

    /** Runs the face store's executor dry, then the main looper. */
    private static void settle(BeldatecFaceManager store) throws Exception {
        // Waiting on an empty task lets the tasks queued before it run first, given that the
        // executor takes tasks in the order they are submitted.
        store.getExecutor().submit(() -> { }).get();
        GalleryHarness.settle();
    }

    @Test
    public void faceGroupsOfTheFaceStoreAreLoadedAndRenamed() throws Exception {
        // Faces 1 and 2 form group 3 and face 3 forms group 4: two groups.
        BeldatecFaceManager store = faceStoreOf(new int[]{1, 3}, new int[]{2, 3}, new int[]{3, 4});
        assertEquals(2, store.faceGroups.size());
        assertTrue(store.setFaceGroupName(3, "Ann"));
        assertEquals("Ann", store.getFaceGroupName(3));
        // No face record names group 9, so renaming it is refused.
        assertFalse(store.setFaceGroupName(9, "Nobody"));
    }

    @Test
    public void mergedFaceGroupsBecomeOneAndStayMergedOnDisk() throws Exception {
        BeldatecFaceManager store = faceStoreOf(new int[]{1, 3}, new int[]{2, 3}, new int[]{3, 4});
        // Merges group 4 into group 3; the returned task finishes only once the store's executor
        // has run.
        Task merge = store.mergeFaceGroups(4, 3, new CancellationSource());
        settle(store);
        // The error is the assertion message, so a failed merge shows its cause.
        assertTrue(String.valueOf(merge.getError()), merge.isSucceeded());
        assertEquals(1, store.faceGroups.size());
        assertEquals(3, store.getFaceGroupById(3).faceCount);
        // Face 3 is read back from its file, which proves its new group was written to disk and
        // not only to memory.
        assertEquals(3, store.loadFaceOrNull(store.getFaceFile(3)).groupId);
    }

    /** Face groups 3 (faces 1 and 2) and 4 (face 3) on the pictures, made before any screen opens. */
    private GalleryHarness faceGroupsOnMedia() throws Exception {
        // Three pictures dated 2021, 2022 and 2023.
        GalleryHarness harness = mediaOf(2021, 2022, 2023);
        ((GalleryApplication) RuntimeEnvironment.getApplication()).setProperty(GalleryApplication.startedActivityCountProperty, 1);
        // Lets whatever the property change starts run before the face records are written and
        // loaded.
        GalleryHarness.settle();
        BeldatecFaceManager store = faceStoreOf(new int[]{1, 3}, new int[]{2, 3}, new int[]{3, 4});
        // The analyser hands each media's grouped face to the store (here face i is on media i).
        MediaManagerImpl media = (MediaManagerImpl) store.mediaManagerHolder.getValue();
        // The keys "1" to "3" assume the three files got media store ids 1 to 3, so face i is put
        // on media i; group 3 ends up on media 1 and 2, and group 4 on media 3.
        for (int i = 1; i <= 3; i++) {
            PlainList face = new PlainList();
            face.add(store.getFaceOfMedia(i));
            store.onFacesGrouped((MediaInfo2) media.getMediaInfo(new MediaKey("MediaStore", String.valueOf(i))), face, new PlainList());
        }
        return harness;
    }

    @Test
    public void exploreSeeAllOpensAFaceGroupWhoseMediaCanLeaveIt() throws Exception {
        GalleryHarness harness = faceGroupsOnMedia();
        BeldatecFaceManager store = (BeldatecFaceManager) ((GalleryApplication) RuntimeEnvironment.getApplication()).getComponent(FaceManager.class);
        harness.launch(null);
        harness.perform("id:entry_footer_explore");
        harness.perform("id:explore_header_button");
        // See all lists both face groups, 3 and 4.
        assertEquals(2, ((RecyclerView) harness.view("media_set_list")).getAdapter().getItemCount());
        harness.perform("id:thumbnail");
        // The first group opened shows three thumbnails, its cover and its two media.
        assertEquals(3, thumbnails(harness));
        // Long-pressing the third thumbnail selects one of the group's media, and the menu entry
        // found by its description removes it from the group.
        harness.perform("long:thumbnail#2");
        harness.perform("desc:Remove from this person");
        settle(store);
        // One of group 3's two faces has left it.
        assertEquals(1, store.getFaceGroupById(3).faceCount);
        // The open group's grid lets the media go (its cover and the one media left).
        assertEquals(2, thumbnails(harness));
        // Only face ids 1 to 3 exist, so asking for face 7's image ends in a fault.
        assertTrue(store.requestFaceImage(7, new CancellationSource()).isFaulted());
    }

    @Test
    public void theMediaPickedForAFaceGroupsCoverBecomesItsCoverEachTime() throws Exception {
        GalleryHarness harness = faceGroupsOnMedia();
        MediaManagerImpl media = (MediaManagerImpl) ((GalleryApplication) RuntimeEnvironment.getApplication()).mediaManager;
        harness.launch(null);
        harness.perform("id:entry_footer_explore");
        harness.perform("id:explore_header_button");
        harness.perform("id:thumbnail");
        // Picked twice (the second pick is not refused as "already changing"): each pick becomes the cover.
        for (int shown : new int[]{1, 0}) {
            harness.perform("menu:menu_change_profile_picture");
            assertEquals(MediaSelectionActivity.class, harness.current().getClass());
            View thumbnail = harness.view("thumbnail#" + shown);
            // Climbs three parents from the thumbnail to its RecyclerView to find the picked
            // media, which ties the test to the item layout's nesting depth.
            MediaInfo2 picked = (MediaInfo2) ((BindingHolder) ((RecyclerView) thumbnail.getParent().getParent().getParent()).findContainingViewHolder(thumbnail)).element;
            harness.perform("id:thumbnail#" + shown);
            // The face group's details are read from the media manager's set for group 3, and its
            // media must be the one just picked.
            FaceGroupItem group = (FaceGroupItem) media.mediaSets.get(new MediaSetKey(MediaSetType.FACE_GROUP, "3")).getDetails();
            assertEquals(picked.getKey(), group.media.getKey());
        }
    }

    @Test
    public void exploreShowsTheFaceGroupsWhichAreMergedFromSeeAllAndRenamedFromTheirGrid() throws Exception {
        GalleryHarness harness = faceGroupsOnMedia();
        BeldatecFaceManager store = (BeldatecFaceManager) ((GalleryApplication) RuntimeEnvironment.getApplication()).getComponent(FaceManager.class);
        harness.launch(null);
        harness.perform("id:entry_footer_explore");
        ViewGroup faces = (ViewGroup) harness.view("media_set_container");
        // One ThumbnailView per face group; the first must already have its image drawn.
        assertEquals(2, faces.getChildCount());
        assertTrue(((ThumbnailView) faces.getChildAt(0)).getThumbnail() != null);
        harness.perform("id:explore_header_button");
        // A long press on the first group starts selection, the tap on the second adds it to the
        // selection, and button1, the dialog's positive button, confirms the merge.
        harness.perform("long:thumbnail");
        harness.perform("id:thumbnail#1");
        harness.perform("menu:menu_merge");
        harness.perform("id:button1");
        settle(store);
        // After the merge, See all lists one group, holding all three faces.
        assertEquals(1, ((RecyclerView) harness.view("media_set_list")).getAdapter().getItemCount());
        assertEquals(3, store.getFaceGroupById(3).faceCount);
        harness.perform("id:thumbnail");
        harness.perform("menu:menu_rename_face_group");
        // The rename dialog's text field takes "Ann" and its positive button saves it in the
        // store.
        harness.perform("text:text_input=Ann");
        harness.perform("id:button1");
        assertEquals("Ann", store.getFaceGroupName(3));
    }

    @Test
    public void aNamedFaceGroupMadeBeforeTheSearchOpensIsSuggestedAndFindsItsMedia() throws Exception {
        faceGroupsOnMedia();
        BeldatecFaceManager store = (BeldatecFaceManager) ((GalleryApplication) RuntimeEnvironment.getApplication()).getComponent(FaceManager.class);
        // Named directly in the store, before any search view model exists, to check that the
        // search reads names made earlier.
        assertTrue(store.setFaceGroupName(3, "Ann"));
        GalleryHarness.settle();
        // Built outside any activity; the settle that follows lets its first suggestions load.
        MediaSearchViewModel search = new MediaSearchViewModel();
        GalleryHarness.settle();
        // Shown before any keyword: the named face group and one of the months with media.
        boolean face = false, month = false;
        for (Object suggestion : search.faceSuggestions) {
            face |= suggestion instanceof FaceGroupSuggestion && ((FaceGroupSuggestion) suggestion).groupId == 3;
            month |= suggestion instanceof YearMonthSuggestion;
        }
        assertTrue(face && month);
        Task typed = search.selectInputKeywordsAsync("An", CancellationToken.NONE);
        GalleryHarness.settle();
        // "An" is a prefix of the group's name, so the first suggestion is "Ann".
        assertEquals("Ann", ((KeywordSuggestion) ((List<?>) typed.getResult()).get(0)).keyword);
        assertTrue(search.addKeyword("Ann"));
        GalleryHarness.settle();
        // Group 3's faces are on media 1 and 2, so the name finds two media.
        assertEquals(2, search.resultMediaList.size());
    }

    @Test
    public void resettingFaceGroupsFromSettingsStopsAtTheRefusedLicenceAndIsLogged() throws Exception {
        // No pictures: only clip.mp4 is in the media folder.
        GalleryHarness harness = mediaOf();
        // The vendor's model and licences, in an asset package beside the app's (stored: assets are read by descriptor).
        File vendor = folder.newFile("vendor.apk");
        // Entries are STORED, so ZipOutputStream needs each entry's size and CRC before its data
        // is written. Each entry's content is its own name, so size and CRC are computed from the
        // name's bytes.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(vendor))) {
            for (String name : new String[]{"M_FaceGroup_Cluster_L2G_Common_MLP_3.25.0.model", "cluster_license_debug.lic", "cluster_license_release_20241015.lic"}) {
                CRC32 crc = new CRC32();
                crc.update(name.getBytes());
                ZipEntry entry = new ZipEntry("assets/" + name);
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(name.length());
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(name.getBytes());
            }
        }
        // addAssetPath is not public API, so it is called by reflection; it adds the package's
        // assets to the app's, where the face store looks the files up by name.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(RuntimeEnvironment.getApplication().getAssets(), vendor.getPath());
        // Face 1 is recorded in group 0 and face 2 in group 3, two faces for the reset to group.
        BeldatecFaceManager store = faceStoreOf(new int[]{1, 0}, new int[]{2, 3});
        store.getExecutor().submit(new MediaBackgroundTask(4, store)).get();
        harness.launch(new Intent(RuntimeEnvironment.getApplication(), GallerySettingsActivity.class));
        View reset = null;
        // Scans the settings window and keeps the last view whose text reads "Reset people".
        for (View view : GalleryHarness.shownViews(harness.windows().get(0))) {
            reset = view instanceof TextView && ((TextView) view).getText().toString().equals("Reset people") ? view : reset;
        }
        // The label itself has no click listener, so the walk climbs to the nearest parent that
        // has one; it throws if the label was not found.
        while (!reset.hasOnClickListeners()) {
            reset = (View) reset.getParent();
        }
        reset.performClick();
        GalleryHarness.settle();
        // Confirms the reset in its dialog.
        harness.perform("id:button1");
        settle(store);
        // The grouping engine was made, but refused: grouping the faces again fails, says so and changes nothing.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.try_again_later), ShadowToast.getTextOfLatestToast());
        // Group 3 still has its one face: the failed reset changed nothing.
        assertEquals(1, store.getFaceGroupById(3).faceCount);
        List<String> errors = new ArrayList<>();
        // Entries below ERROR level are kept as empty strings, so the last entry stands for the
        // last log line of any level, and that line must be the reset's failure for both faces.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TaskUtils.galleryTag(store.getLogTag()))) {
            errors.add(item.type == Log.ERROR ? item.msg : "");
        }
        assertTrue(errors.toString(), errors.contains("initializeEngine, unable to setup license")
                && errors.get(errors.size() - 1).startsWith("resetFaceGroupsAsync, failed to group 2 face(s)"));
    }

    /** Plain pictures in the media store stand-in, analysed in the background (charging, screen off) through the ML Kit stand-in. */
    private GalleryHarness analysed(int... colors) throws Exception {
        // Each color gives a 64x48 picture named by its index, so analysed(GREEN, BLUE, GRAY)
        // yields 0.png, 1.png and 2.png.
        File media = folder.newFolder("media");
        for (int i = 0; i < colors.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            try (FileOutputStream out = new FileOutputStream(new File(media, i + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        GalleryHarness harness = GalleryHarness.setUp(media, folder.newFolder("volume"), false);
        GalleryApplication app = (GalleryApplication) RuntimeEnvironment.getApplication();
        // The property and settle come before the device is made idle and charging.
        app.setProperty(GalleryApplication.startedActivityCountProperty, 1);
        GalleryHarness.settle();
        // Screen off and not interactive, plus a sticky battery broadcast with status 2
        // (BatteryManager's charging status) and level 100 of 100, meet the conditions under which
        // the analysis is started.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("status", 2).putExtra("level", 100).putExtra("scale", 100));
        ((MediaAnalysisManagerImpl) app.getComponent(AnalysisStateHolder.class)).triggerBackgroundMediaAnalysis();
        String tag = TaskUtils.galleryTag("MediaAnalysisManagerImpl");
        // At most 20 settle rounds, stopping once the analysis logs that all media are done; if it
        // never does, the test goes on and its assertions fail.
        for (int i = 0; i < 20 && !ShadowLog.getLogsForTag(tag).toString().contains("all media were analyzed"); i++) {
            GalleryHarness.settle();
        }
        return harness;
    }

    /** The thumbnails shown on the window on top (a group's grid: its cover and its media). */
    private static int thumbnails(GalleryHarness harness) {
        int shown = 0;
        for (View view : GalleryHarness.shownViews(harness.windows().get(harness.windows().size() - 1))) {
            shown += view.getId() == harness.id("thumbnail") ? 1 : 0;
        }
        return shown;
    }

    @Test
    public void exploreShowsTheSceneGroupOfAnalysedPicturesWhoseGridLetsMediaBeExcluded() throws Exception {
        // Green is labelled Plant and blue Sky (both scenery), grey Monochrome (no group).
        GalleryHarness harness = analysed(Color.GREEN, Color.BLUE, Color.GRAY);
        harness.launch(null);
        harness.perform("id:entry_footer_explore");
        assertEquals("Scenery", ((TextView) harness.view("stack_item_title")).getText().toString());
        // Green and blue pictures make the Scenery group's two media.
        assertEquals("2", ((TextView) harness.view("stack_item_count")).getText().toString());
        harness.perform("id:stack_item_next_view");
        // The group's grid shows its cover and its two media.
        assertEquals(3, thumbnails(harness));
        harness.perform("long:thumbnail#1");
        harness.perform("desc:Not this scene");
        GalleryHarness.settle();
        // The excluded picture leaves the grid: the cover and one media remain.
        assertEquals(2, thumbnails(harness));
    }

    @Test
    public void aSceneKeywordFindsTheAnalysedPicturesOfThatScene() throws Exception {
        // Green is labelled Plant and blue Sky, grey Monochrome: the search takes a scene's label.
        analysed(Color.GREEN, Color.BLUE, Color.GRAY);
        MediaSearchViewModel search = new MediaSearchViewModel();
        // Typed, a prefix of a scene's label is suggested as that label.
        Task typed = search.selectInputKeywordsAsync("Pla", CancellationToken.NONE);
        GalleryHarness.settle();
        // The first suggestion for "Pla" is the full label.
        assertEquals("Plant", ((KeywordSuggestion) ((List<?>) typed.getResult()).get(0)).keyword);
        assertTrue(search.addKeyword("Plant"));
        GalleryHarness.settle();
        // Only the green picture, 0.png, carries the Plant label.
        assertEquals(List.of("0.png"), names(search.resultMediaList));
        // Cleared so that the next search holds only the Sky keyword.
        search.clearKeywords();
        assertTrue(search.addKeyword("Sky"));
        GalleryHarness.settle();
        assertEquals(List.of("1.png"), names(search.resultMediaList));
    }

    @Test
    public void sceneGroupLabelsFollowTheUserLanguage() {
        GalleryApplication app = (GalleryApplication) RuntimeEnvironment.getApplication();
        SceneEventsRegistry scenes = app.getComponent(SceneEventsRegistry.class);
        List<String> labels = new ArrayList<>();
        // Collected in the default English configuration.
        SceneManagerHelper.collectLabelsForScene(scenes, SceneGroup.SCENERY, labels);
        assertEquals(List.of("Scenery"), labels);
        // A French configuration, passed to the application so that it reloads its labels.
        RuntimeEnvironment.setQualifiers("fr");
        app.onConfigurationChanged(app.getResources().getConfiguration());
        // The same list is reused, and the assertion expects a single label, so the call replaces
        // the list's contents rather than appending to them.
        SceneManagerHelper.collectLabelsForScene(scenes, SceneGroup.SCENERY, labels);
        assertEquals(List.of("Paysages"), labels);
    }

    /** Once a network is up, a picture's GPS position becomes place names (Robolectric's geocoder) that the search finds, suggests and the details show. */
    @Test
    public void aPicturesPositionIsGeocodedOnlyOnlineIntoPlacesTheSearchFindsAndTheDetailsShow() throws Exception {
        // A JPEG, so that ExifInterface can write GPS tags into the file.
        File media = folder.newFolder("media"), shot = new File(media, "eiffel.jpg");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(shot);
        exif.setLatLong(48.8584, 2.2945);
        exif.saveAttributes();
        GalleryHarness harness = GalleryHarness.setUp(media, folder.newFolder("volume"), false);
        GalleryApplication app = (GalleryApplication) RuntimeEnvironment.getApplication();
        // Only country, admin area and locality are set; the details show the admin area and then
        // the locality.
        Address paris = new Address(Locale.US);
        paris.setCountryName("France");
        paris.setAdminArea("Ile-de-France");
        paris.setLocality("Paris");
        Geocoder geocoder = new Geocoder(app);
        ((ShadowGeocoder) Shadow.extract(geocoder)).setFromLocation(List.of(paris));
        // Robolectric's geocoder answers per instance: it is the one the app makes on its first lookup.
        ReflectionHelpers.setField(app.getComponent(LocationManager.class), "geocoder", geocoder);
        app.setProperty(GalleryApplication.startedActivityCountProperty, 1);
        GalleryHarness.settle();
        // No network callback has fired yet, so no place names exist and "Paris" finds nothing.
        MediaSearchViewModel offline = new MediaSearchViewModel();
        assertTrue(offline.addKeyword("Paris"));
        GalleryHarness.settle();
        assertTrue(offline.resultMediaList.isEmpty());
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        // Calls onAvailable on every network callback the app registered, as if a network had just
        // come up, which starts the geocoding.
        shadowOf(network).getNetworkCallbacks().forEach(callback -> callback.onAvailable(network.getActiveNetwork()));
        GalleryHarness.settle();
        // A new view model, because the first one's results were computed offline.
        MediaSearchViewModel search = new MediaSearchViewModel();
        assertTrue(search.addKeyword("Paris"));
        GalleryHarness.settle();
        assertEquals(List.of("eiffel.jpg"), names(search.resultMediaList));
        // The admin area of the address is offered as a location suggestion too.
        assertTrue(search.faceSuggestions.stream().anyMatch(s -> s instanceof LocationSuggestion && ((LocationSuggestion) s).locationName.equals("Ile-de-France")));
        // Opens the viewer on media id 1, the only media in the store.
        harness.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/images/media/1")).setClassName(app, MediaViewerActivity.class.getName()));
        assertEquals("Ile-de-France, Paris", ((TextView) harness.current().findViewById(R.id.details_address)).getText().toString());
    }
}
