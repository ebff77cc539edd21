/*
 * Single static Boolean shared by callers; it is null until something assigns it.
 */
package app.protobuf;

public abstract class CachedFlag {
    public static Boolean value;
}
