/*
 * Accepts file names that start with the given prefix, case-sensitively; the directory is ignored.
 * With prefix IMG_, IMG_1.jpg passes and img_1.jpg does not.
 */
package app.media2;

import kotlin.text.StringsKt;
import app.protobuf.Preconditions;
import java.io.File;
import java.io.FilenameFilter;

public final class PrefixFilenameFilter implements FilenameFilter {
    public final String prefix;

    public PrefixFilenameFilter(String str) {
        this.prefix = str;
    }

    @Override // java.io.FilenameFilter
    public final boolean accept(File file, String str) {
        Preconditions.checkNotNull(str);
        return StringsKt.startsWith(str, this.prefix, false);
    }
}
