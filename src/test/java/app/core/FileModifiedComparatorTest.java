/*
 * Checks that FileModifiedComparator orders files by last-modified time, oldest first, puts a file
 * that does not exist ahead of all others, and treats equal times as equal.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileModifiedComparatorTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    // The export clean-up drops the head of this order, so it must be oldest first, unreadable first.
    @Test
    public void sortsOldestFirstAndAMissingFileBeforeAll() throws Exception {
        File newest = touch("c", 3_000_000_000_000L);
        File oldest = touch("a", 1_000L);
        File middle = touch("b", 2_000_000_000_000L);
        // This file is never created, so it has no modification time and sorts first.
        File missing = new File(dir.getRoot(), "gone");

        List<File> files = Arrays.asList(newest, missing, middle, oldest);
        files.sort(new FileModifiedComparator());

        assertEquals(Arrays.asList(missing, oldest, middle, newest), files);
        assertEquals(0, new FileModifiedComparator().compare(middle, touch("d", 2_000_000_000_000L)));
    }

    private File touch(String name, long time) throws Exception {
        File file = dir.newFile(name);
        // The file is written before setLastModified, because writing afterwards would change the
        // time again.
        Files.write(file.toPath(), new byte[] {1});
        file.setLastModified(time);
        return file;
    }
}
