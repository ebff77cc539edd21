/*
 * Defines NONE, which is assigned 0 when the class is initialized.
 */
package app.util;

import java.util.HashMap;

public abstract class Constants {
    public static final int NONE;

    static {
        NONE = 0;
        new HashMap<>();
    }
}
