/*
 * Integer encoding choices; ConfigArg uses DEFAULT in its equality, hash and text form.
 */
package app.util;

public enum IntEncoding {
    DEFAULT,
    SIGNED,
    FIXED;

    private IntEncoding() {
    }
}
