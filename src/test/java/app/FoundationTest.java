/*
 * Checks, under Robolectric, the naming rules for albums and files, the sorted media list and its
 * change events, thumbnail sizing and cropping, parcel round trips of media keys, and reading
 * today's date on an interrupted thread. Each test builds its own objects; the thread's interrupt
 * flag is the only shared state, and the last test restores it.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import app.collection.CalendarDate;
import app.collection.ChangeKeys;
import app.collection.ListChange;
import app.collection.MediaList;
import app.collection.Size2;
import app.media2.MediaContentCacheKey;
import app.media2.MediaKey;
import app.media2.MediaKind;
import app.media2.MediaSetKey;
import app.naming.NameGenerator;
import app.protobuf.ThumbnailSizeCalculator;
import com.taltato.gallery.media.MediaSetType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Comparator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 7: the naming, list, thumbnail size and parcel rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void newAlbumNameMustBeAUsableDirectoryName() {
        assertFalse(NameGenerator.isValidName(""));
        assertFalse(NameGenerator.isValidName("   "));
        // ".." and a name holding '/' are rejected, while inner spaces are accepted.
        assertFalse(NameGenerator.isValidName(".."));
        assertFalse(NameGenerator.isValidName("Trip/2024"));
        assertTrue(NameGenerator.isValidName("Trip 2024"));
        // typed text is cleaned the way the create-media path cleans it
        assertEquals("Trip2024", NameGenerator.sanitizeFileName(" .Trip:2024?. ", true).toString());
        // With false only ':' and '?' are dropped; with true, leading and trailing spaces and dots
        // go as well, leaving Trip2024.
        assertEquals(" .Trip2024. ", NameGenerator.sanitizeFileName(" .Trip:2024?. ", false).toString());
    }

    @Test
    public void copyIsNamedFromItsSourceAndTargetDirectory() {
        // The name is the last path part without its extension, but a name starting with a dot,
        // like .nomedia, is kept whole.
        assertEquals("IMG_1", NameGenerator.generate("/DCIM/Camera/IMG_1.jpg", false));
        assertEquals(".nomedia", NameGenerator.generate("DCIM/.nomedia", false));
        // The leading slash is dropped and a trailing one added, so "/Trip" becomes "Trip/".
        assertEquals("Trip/", NameGenerator.normalizeRelativePath("/Trip"));
        // The second path is made relative to the first by removing the root prefix, leaving DCIM.
        assertEquals("DCIM", NameGenerator.joinPath("/storage/emulated/0/", "/storage/emulated/0/DCIM"));
        assertTrue(NameGenerator.isValidDirectory("/DCIM/Camera/"));
        assertFalse(NameGenerator.isValidDirectory("/"));
        // A generated name is IMG_ followed by groups of 8, 6 and 3 digits.
        assertTrue(NameGenerator.generate().matches("IMG_\\d{8}_\\d{6}_\\d{3}"));
    }

    @Test
    public void mediaListKeepsItsOrderAndEachItemOnce() {
        Comparator<Object> byLength = Comparator.comparingInt(item -> item.toString().length());
        // Items are sorted from the start: "ccc", "a", "bb" become a, bb, ccc.
        MediaList list = new MediaList(byLength, Arrays.asList("ccc", "a", "bb"));
        // "xx" ties with "bb" on length and lands after it; adding "bb" a second time is refused.
        assertTrue(list.add("xx"));
        assertFalse(list.add("bb"));
        assertEquals(Arrays.asList("a", "bb", "xx", "ccc"), new ArrayList<Object>(list));
        assertTrue(list.remove("bb"));
        assertFalse(list.remove("zz"));
        List<String> changes = new ArrayList<>();
        // The observer is registered only after the removals, so the replace is the only change it
        // records.
        list.observe(ChangeKeys.CHANGED_KEY, (source, change) -> changes.add(((ListChange) change).type + " " + ((ListChange) change).oldIndex + ">" + ((ListChange) change).newIndex));
        assertTrue(list.replace("a", "dddd", true));
        assertEquals(Arrays.asList("xx", "ccc", "dddd"), new ArrayList<Object>(list));
        // Replacing "a" at index 0 with "dddd" reports the replace at index 0, then a move from 0
        // to 2, the new item's sorted place after xx and ccc.
        assertEquals(Arrays.asList("REPLACING -1>0", "REPLACED -1>0", "MOVING 0>2", "MOVED 0>2"), changes);
        assertEquals(2, list.indexOfItem("dddd"));
    }

    @Test
    public void thumbnailSizesKeepTheAspectRatio() {
        Size2 size = new Size2();
        // Fit scales by the smaller ratio, 400/4000 = 0.1, giving 400x300.
        ThumbnailSizeCalculator.scaleToFit(4000, 3000, 400, 400, size, true);
        assertEquals(400, size.width);
        assertEquals(300, size.height);
        // Fill scales by the larger ratio, 400/3000, so 4000 becomes 533 and 3000 becomes 400.
        ThumbnailSizeCalculator.scaleToFill(4000, 3000, 400, 400, size, true);
        assertEquals(533, size.width);
        assertEquals(400, size.height);
        ThumbnailSizeCalculator.scaleToFit(100, 50, 400, 400, size, true);
        assertEquals(100, size.width); // never decoded larger than its source
        // A zero source width gives zero rather than an error.
        ThumbnailSizeCalculator.scaleToFit(0, 50, 400, 400, size, true);
        assertEquals(0, size.width);
        Rect out = new Rect();
        ThumbnailSizeCalculator.centerCrop(200, 100, new Rect(0, 0, 100, 100), size, out);
        // The 200-wide source is centred on the 100-wide rectangle: (100 - 200) / 2 = -50 on the
        // left and 150 on the right.
        assertEquals(new Rect(-50, 0, 150, 100), out);
    }

    private static <T> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        ((Parcelable) value).writeToParcel(parcel, 0);
        // The parcel is rewound so the creator reads from the start of what was just written.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        // A new object must come back, so equality afterwards shows the fields went through the
        // parcel.
        assertNotSame(value, copy);
        return copy;
    }

    @Test
    public void keysSurviveAParcelRoundTrip() {
        MediaKey key = new MediaKey("local", "42");
        assertEquals(key, roundTrip(key, MediaKey.CREATOR));
        MediaSetKey album = new MediaSetKey(MediaSetType.DIRECTORY, "DCIM/Trip");
        assertEquals(album, roundTrip(album, MediaSetKey.CREATOR));
        MediaContentCacheKey content = new MediaContentCacheKey(key, "image/png", 332L, 1700000000000L, 90, MediaKind.PROCESSING_BY_GALLERY);
        MediaContentCacheKey copy = roundTrip(content, MediaContentCacheKey.CREATOR);
        assertEquals(content, copy);
        // These fields are checked one by one as well as through equals.
        assertEquals("image/png", copy.mimeType);
        assertEquals(1700000000000L, copy.lastModified);
        assertEquals(MediaKind.PROCESSING_BY_GALLERY, copy.processingState);
    }

    /** Today's date is read on a thread whose interrupt flag is set: the calendar lock is still taken and the flag kept. */
    @Test
    public void todayIsReadOnAnInterruptedThreadAndTheInterruptIsKept() {
        Thread.currentThread().interrupt();
        try {
            assertEquals(Calendar.getInstance().get(Calendar.YEAR), CalendarDate.getTodayDate().year);
            assertTrue(Thread.currentThread().isInterrupted());
        } finally {
            // Clears the flag so it does not carry over to later work on the test thread.
            Thread.interrupted();
        }
    }
}
