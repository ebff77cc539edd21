/*
 * Joins a parent path and a name, adding a slash only when the parent is non-empty and does not
 * already end in one: "a/b" or "a/b/" with "c" gives "a/b/c", and "" with "c" gives "c".
 */
package app.util;

import kotlin.text.StringsKt;

public abstract class FilePathResolver {
    public static final StringBuilder appendPath(String parent, String name) {
        StringBuilder stringBuilder = new StringBuilder(parent.length() + name.length() + 1);
        if (parent.length() > 0) {
            stringBuilder.append(parent);
            if (StringsKt.last(parent) != '/') {
                stringBuilder.append('/');
            }
        }
        return stringBuilder.append(name);
    }
}
