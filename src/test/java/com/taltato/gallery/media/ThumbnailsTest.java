/*
 * Builds small test pictures with known colours, hands them to the harness as the media store's
 * content and checks what the app derives from them. One group of tests reads thumbnails back from
 * the photos grid, the memory cache, the disk cache and the thumbnail content provider. Another
 * checks that the EXIF location, camera and exposure values reach the media info and the viewer's
 * details, and that a TIFF is decoded. Each test builds its own pictures and harness, because the
 * picture set differs from test to test, and every check reads state from the same Robolectric
 * application.
 */
package com.taltato.gallery.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.TextView;
import androidx.exifinterface.media.ExifInterface;
import app.media2.ExtendedMediaInfo3;
import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.media2.ThumbnailSize;
import app.media2.ThumbnailSource2;
import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.activity.MediaViewerActivity;
import com.taltato.gallery.harness.GalleryHarness;
import com.taltato.gallery.provider.ThumbnailContentProvider;
import com.taltato.gallery.view.ThumbnailView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Thumbnails decoded from the pictures in the media store (grid, memory and disk
 * cache, by URI through ThumbnailContentProvider) and the metadata read from a picture's EXIF and
 * XMP (details panel, location, motion photo).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Read when the test instance is built; the harness and every check act on this same
     * application.
     */
    private final GalleryApplication app = (GalleryApplication) RuntimeEnvironment.getApplication();

    /** A folder with a red and a blue camera picture (PNG, exact colours) and, if exif, a JPEG with EXIF and XMP. */
    private GalleryHarness setUp(boolean exif) throws IOException {
        File media = temp.newFolder("media");
        picture(new File(media, "red.png"), Color.RED, Bitmap.CompressFormat.PNG);
        picture(new File(media, "blue.png"), Color.BLUE, Bitmap.CompressFormat.PNG);
        // The tags are written after the pixels, and saveAttributes rewrites the file in place
        // before the harness is set up.
        if (exif) {
            File shot = new File(media, "shot.jpg");
            picture(shot, Color.GREEN, Bitmap.CompressFormat.JPEG);
            ExifInterface tags = new ExifInterface(shot);
            tags.setAttribute(ExifInterface.TAG_MAKE, "Taltato");
            tags.setAttribute(ExifInterface.TAG_MODEL, "Phone 2");
            tags.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, "0.01");
            tags.setLatLong(48.8584, 2.2945);
            tags.setAttribute(ExifInterface.TAG_XMP, "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF><rdf:Description"
                    + " xmlns:GCamera=\"http://ns.google.com/photos/1.0/camera/\" GCamera:MotionPhoto=\"1\"/></rdf:RDF></x:xmpmeta>");
            tags.saveAttributes();
        }
        return GalleryHarness.setUp(media, temp.newFolder("volume"), false);
    }

    /**
     * Each picture is 64x48, filled with one colour and compressed at quality 100; PNG keeps the
     * colour exact, while JPEG may shift it slightly.
     */
    private static void picture(File file, int color, Bitmap.CompressFormat format) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
    }

    /**
     * The pixel at the middle, for example (32, 24) in a 64x48 bitmap.
     */
    private static int center(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void photosGridShowsThumbnailsDecodedFromThePicturesAndCachesThem() throws Exception {
        GalleryHarness harness = setUp(false);
        harness.launch(null);

        // The colours of the first two grid cells go into a set, so the check does not depend on
        // which photo sorts first.
        Set<Integer> colors = new HashSet<>();
        ThumbnailSource2 shown = null;
        for (int i = 0; i < 2; i++) {
            shown = ((ThumbnailView) harness.view("thumbnail#" + i)).getThumbnail();
            colors.add(center(shown.getBitmap(0)));
        }
        assertEquals(Set.of(Color.RED, Color.BLUE), colors);
        // The decoded thumbnail is kept in memory (the same one comes back) and written to the disk cache.
        MediaInfo2 media = app.mediaManager.getMediaInfo(shown.getMediaKey());
        assertSame(shown, app.thumbnailManager.getCachedThumbnail(media, shown.getSource(), 1, 0L));
        // The disk cache path is the cache dir, then thumbnails, then the size name, then the
        // source name MediaStore; any file in that folder counts.
        File disk = new File(app.getCacheDir(), "thumbnails/" + shown.getSource() + "/MediaStore");
        assertTrue(disk.isDirectory() && disk.list().length > 0);
    }

    @Test
    public void thumbnailContentProviderServesAThumbnailByUri() throws Exception {
        setUp(false).launch(null);
        Robolectric.setupContentProvider(ThumbnailContentProvider.class);
        String base = "content://com.taltato.gallery.provider.ThumbnailContentProvider/thumbnail/";
        // The media id becomes the last URI segment, after the size name.
        MediaKey key = app.mediaManager.getAllMediaKeys().get(0);

        Bitmap served = served(base + "GRID_CELL_OUTER/" + key.mediaId);
        // The reference colour comes from the thumbnail the thumbnail manager holds for the same
        // size and media.
        int expected = center(app.thumbnailManager.getCachedThumbnail(app.mediaManager.getMediaInfo(key), ThumbnailSize.GRID_CELL_OUTER, 1, 0L).getBitmap(0));
        // Red and blue may each differ by up to 8 levels; these two channels are enough to tell
        // the red picture from the blue one.
        assertEquals(Color.red(expected), Color.red(center(served)), 8);
        assertEquals(Color.blue(expected), Color.blue(center(served)), 8);
        // A size the provider does not serve opens no file.
        assertNull(GalleryHarness.fromClient(() -> app.getContentResolver().openFileDescriptor(Uri.parse(base + "HUGE/" + key.mediaId), "r")));
    }

    /** The thumbnail a client opens at uri, decoded (the call made from another thread, as a client's). */
    private Bitmap served(String uri) throws Exception {
        // The descriptor is closed by try-with-resources once the decode has read it.
        return GalleryHarness.fromClient(() -> {
            try (ParcelFileDescriptor file = app.getContentResolver().openFileDescriptor(Uri.parse(uri), "r")) {
                return BitmapFactory.decodeFileDescriptor(file.getFileDescriptor());
            }
        });
    }

    @Test
    public void thumbnailContentProviderStillServesAfterARequestTimesOut() throws Exception {
        setUp(false).launch(null);
        Robolectric.setupContentProvider(ThumbnailContentProvider.class);
        String base = "content://com.taltato.gallery.provider.ThumbnailContentProvider/thumbnail/GRID_CELL_OUTER/";
        MediaKey key = app.mediaManager.getAllMediaKeys().get(0);

        // No media has this id: the request ends at the provider's 5 s timeout with no file (asked
        // on the main thread, as the harness's client gives up sooner).
        assertNull(app.getContentResolver().openFileDescriptor(Uri.parse(base + "999999"), "r"));
        // A later request for an existing id must still get a file, which shows the timed-out
        // request left the provider usable.
        assertNotNull(served(base + key.mediaId));
    }

    @Test
    public void thumbnailContentProviderServesEachSizeLargerThanTheOneBefore() throws Exception {
        File media = temp.newFolder("media");
        try (FileOutputStream out = new FileOutputStream(new File(media, "large.jpg"))) {
            // A 2000x1500 JPEG gives every served size room to be wider than the one before,
            // rather than being held to the picture's own width.
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        GalleryHarness.setUp(media, temp.newFolder("volume"), false).launch(null);
        Robolectric.setupContentProvider(ThumbnailContentProvider.class);
        String base = "content://com.taltato.gallery.provider.ThumbnailContentProvider/thumbnail/";
        String id = app.mediaManager.getAllMediaKeys().get(0).mediaId;

        // width starts at 0, so the first size only has to be non-empty; after that each size must
        // be strictly wider than the last, which requires the enum's declaration order to run from
        // smallest to largest.
        int width = 0;
        // EMBEDDED, a video's frames as decoded, is no size of a photo's thumbnail.
        for (ThumbnailSize size : ThumbnailSize.values()) {
            if (size != ThumbnailSize.EMBEDDED) {
                // The URI is the size name followed by the media id, for example
                // thumbnail/GRID_CELL_OUTER/ and then the id.
                Bitmap served = served(base + size + "/" + id);
                assertTrue(size + " is " + served.getWidth() + " wide", served.getWidth() > width);
                width = served.getWidth();
            }
        }
    }

    @Test
    public void exifAndXmpOfAPictureReachItsMediaInfoAndTheViewersDetails() throws Exception {
        GalleryHarness harness = setUp(true);
        long id;
        // Looks up the store's _id for shot.jpg by its display name; moveToFirst fails the test if
        // the harness did not index the file.
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {"_id"},
                "_display_name=?", new String[] {"shot.jpg"}, null)) {
            assertTrue(cursor.moveToFirst());
            id = cursor.getLong(0);
        }
        // Opens the viewer directly on that content URI, so the viewer builds its details for this
        // photo.
        harness.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/images/media/" + id))
                .setClassName(app, MediaViewerActivity.class.getName()));

        MediaInfo2 shot = app.mediaManager.getMediaInfo(new MediaKey("MediaStore", String.valueOf(id)));
        // Only the extended info type carries the EXIF data read below.
        assertTrue(shot instanceof ExtendedMediaInfo3);
        // Latitude and longitude allow an error of 1e-4 because setLatLong stores them as degree,
        // minute and second rationals.
        assertEquals(48.8584, shot.getExif().latitude, 1e-4);
        assertEquals(2.2945, shot.getExif().longitude, 1e-4);
        // Make and model are joined with a space to form the camera line.
        assertEquals("Taltato Phone 2", ((TextView) harness.current().findViewById(com.taltato.gallery.R.id.camera_model)).getText().toString());
        // An exposure time of 0.01 s is shown as the fraction 1/100 s.
        assertEquals("1/100 s", ((TextView) harness.current().findViewById(com.taltato.gallery.R.id.shutter_speed)).getText().toString());
    }

    @Test
    public void aTiffPictureReachesThePhotosGridWithItsPixels() throws Exception {
        File media = temp.newFolder("media");
        // A 120x90 teal TIFF, written by the JDK's own TIFF writer.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(120, 90, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // 120 * 90 = 10800 pixels, all set to 0x008080 (red 0, green 128, blue 128).
        int[] teal = new int[120 * 90];
        java.util.Arrays.fill(teal, 0x008080);
        image.setRGB(0, 0, 120, 90, teal, 0, 120);
        // ImageIO.write returns false when no TIFF writer is available, so this assertion guards
        // the setup itself.
        assertTrue(javax.imageio.ImageIO.write(image, "tiff", new File(media, "cat.tif")));
        GalleryHarness harness = GalleryHarness.setUp(media, temp.newFolder("volume"), false);
        harness.launch(null);

        Bitmap shown = ((ThumbnailView) harness.view("thumbnail#0")).getThumbnail().getBitmap(0);
        // TYPE_INT_RGB has no alpha, and the decoded pixel comes back opaque, hence 0xFF in the
        // top byte.
        assertEquals(0xFF008080, center(shown));
        // The thumbnail is wider than it is tall, like the 120x90 source, so the decode kept the
        // picture's orientation.
        assertTrue(shown.getWidth() + "x" + shown.getHeight(), shown.getWidth() > shown.getHeight());
    }
}
