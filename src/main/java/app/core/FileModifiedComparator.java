/*
 * Orders File objects by last-modified time, oldest first.
 */
package app.core;

import java.io.File;
import java.util.Comparator;

public final class FileModifiedComparator implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        long jLastModified = ((File) obj).lastModified();
        long jLastModified2 = ((File) obj2).lastModified();
        // Equal times short-circuit to 0, and otherwise 100 against 200 gives a negative result.
        // Missing files report 0 and so sort first.
        return jLastModified == jLastModified2 ? 0 : Long.valueOf(jLastModified).compareTo(Long.valueOf(jLastModified2));
    }
}
