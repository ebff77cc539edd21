/*
 * Checks under Robolectric that UriFileMapper.mapUriToBuffer maps a whole file, given by a file
 * Uri in the app's cache folder, into a buffer, and that it returns null rather than throwing when
 * the file does not exist.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.nio.MappedByteBuffer;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UriFileMapperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void mapsTheWholeFileAndGivesNullForAMissingOne() throws Exception {
        File file = new File(context.getCacheDir(), "picture.bin");
        Files.write(file.toPath(), new byte[] {1, 2, 3, 4, 5});

        MappedByteBuffer buffer = UriFileMapper.mapUriToBuffer(context, Uri.fromFile(file));
        assertEquals(5, buffer.remaining());
        // get(4) is an absolute read of the last byte, written as 5, so it leaves the position,
        // and with it remaining(), unchanged.
        assertEquals(5, buffer.get(4));

        assertNull(UriFileMapper.mapUriToBuffer(context, Uri.fromFile(new File(context.getCacheDir(), "gone.bin"))));
    }
}
