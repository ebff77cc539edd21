package com.taltato.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;
import app.gallery.filter.KeywordSuggestion;
import app.media2.FaceManager;
import app.media2.FaceManagerTask;
import app.media2.MediaInfo2;
import app.task.CancellationToken;
import app.task.Task;
import com.taltato.gallery.harness.GalleryHarness;
import com.taltato.gallery.lifecycle.MediaSearchViewModel;
import com.taltato.gallery.media.BeldatecFaceManager;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Search (keywords, suggestions, the search index) and the face groups of the Explore tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchExploreTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void deviceWithFaceFeature() {
        // The face store is the vendor's (BeldatecFaceManager) only on devices with a face feature.
        System.setProperty("device.features", "NTF_GALAGA");
    }

    @AfterClass
    public static void deviceWithoutFeatures() {
        System.clearProperty("device.features");
    }

    /** Pictures taken (last modified) in June of the years and a blank video, in the media store stand-in. */
    private GalleryHarness mediaOf(int... years) throws Exception {
        File media = folder.newFolder("media");
        for (int year : years) {
            File file = new File(media, year + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Calendar taken = Calendar.getInstance();
            taken.set(year, Calendar.JUNE, 1);
            file.setLastModified(taken.getTimeInMillis());
        }
        Files.write(new File(media, "clip.mp4").toPath(), new byte[64]);
        return GalleryHarness.setUp(media, folder.newFolder("volume"), false);
    }

    /** The search's view model once the media store synced (it syncs while a screen is started). */
    private MediaSearchViewModel searchOver(int... years) throws Exception {
        mediaOf(years);
        ((GalleryApplication) RuntimeEnvironment.getApplication()).setProperty(GalleryApplication.startedActivityCountProperty, 1);
        GalleryHarness.settle();
        return new MediaSearchViewModel();
    }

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
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("view_mode", "MEDIA_SEARCH").putStringArrayListExtra("search_keywords", new ArrayList<>(List.of("Video")));
        harness.launch(intent);
        assertEquals("Video", ((TextView) harness.view("search_keyword_text")).getText().toString());
        int shown = 0;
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
    public void aYearKeywordFindsTheMediaTakenThatYear() throws Exception {
        MediaSearchViewModel search = searchOver(2021, 2023);
        assertTrue(search.addKeyword("2021"));
        GalleryHarness.settle();
        assertEquals(List.of("2021.png"), names(search.resultMediaList));
    }

    @Test
    public void typedTextIsSuggestedTheYearsOfTheSearchIndex() throws Exception {
        MediaSearchViewModel search = searchOver(2021, 2023);
        Task suggestions = search.selectInputKeywordsAsync("202", CancellationToken.NONE);
        GalleryHarness.settle();
        List<String> keywords = new ArrayList<>();
        for (Object suggestion : (List<?>) suggestions.getResult()) {
            keywords.add(((KeywordSuggestion) suggestion).keyword);
        }
        assertTrue(keywords.toString(), keywords.containsAll(List.of("2021", "2023")));
    }

    @Test
    public void anEmptyKeywordIsRefusedAndSuggestsNothing() throws Exception {
        MediaSearchViewModel search = searchOver(2021);
        assertFalse(search.addKeyword("  "));
        Task suggestions = search.selectInputKeywordsAsync(" ", CancellationToken.NONE);
        GalleryHarness.settle();
        assertTrue(search.keywords.isEmpty());
        assertTrue(((List<?>) suggestions.getResult()).isEmpty());
    }

    @Test
    public void faceGroupsOfTheFaceStoreAreLoadedAndRenamed() throws Exception {
        GalleryApplication app = (GalleryApplication) RuntimeEnvironment.getApplication();
        File faces = new File(app.getDir("st_face_group_manager", 0), "faces");
        for (int[] face : new int[][]{{1, 3}, {2, 3}, {3, 4}}) {
            File slot = new File(faces, String.valueOf(face[0] % BeldatecFaceManager.FACE_SLOT_COUNT));
            slot.mkdirs();
            Files.write(new File(slot, String.valueOf(face[0])).toPath(), ("{\"id\":" + face[0] + ",\"g\":" + face[1] + ",\"bg\":"
                    + face[1] + ",\"q\":0.9,\"pt\":0,\"b\":[0.1,0.1,0.5,0.5],\"f\":\"AAAA\"}").getBytes());
        }
        BeldatecFaceManager store = (BeldatecFaceManager) app.getComponent(FaceManager.class);
        // The face records were put after the start's load: load them as the start does.
        store.getExecutor().submit(new FaceManagerTask(store, 2)).get();
        GalleryHarness.settle();
        assertEquals(2, store.faceGroups.size());
        assertTrue(store.setFaceGroupName(3, "Ann"));
        assertEquals("Ann", store.getFaceGroupName(3));
        assertFalse(store.setFaceGroupName(9, "Nobody"));
    }
}
