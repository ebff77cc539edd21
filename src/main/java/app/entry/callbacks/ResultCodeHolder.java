/*
 * ListChangeInfo subtype that carries a single immutable integer code.
 */
package app.entry.callbacks;

import app.event.ListChangeInfo;

public final class ResultCodeHolder extends ListChangeInfo {
    public final int code;

    public ResultCodeHolder(int code) {
        this.code = code;
    }
}
