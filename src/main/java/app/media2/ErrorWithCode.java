/*
 * A ListChangeInfo carrying one integer error code, fixed at construction.
 */
package app.media2;

import app.event.ListChangeInfo;

public final class ErrorWithCode extends ListChangeInfo {
    public final int errorCode;
    public ErrorWithCode(int i) {
        this.errorCode = i;
    }
}
