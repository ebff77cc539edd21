/*
 * Lets a caller ask whether an operation has been dismissed.
 */
package app.media2;

public interface Cancellable {
    boolean isDismissed();
}
