/*
 * Closes the EntryMediaSession given at construction each time it is invoked and returns
 * Unit.INSTANCE; both index values run the same close, so the index does not change behaviour.
 */
package com.taltato.gallery.fragment;

import app.core.EntryMediaSession;
import app.core.OnceCloseable;
import app.property.PropertyKey;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class MediaSetFilmstripCallback implements Function0 {
    public final int index;
    public final EntryMediaSession session;

    public MediaSetFilmstripCallback(EntryMediaSession entryMediaSession, int index) {
        this.index = index;
        this.session = entryMediaSession;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        // Assigning the session to an OnceCloseable variable shows that EntryMediaSession is one;
        // repeat invocations call close again.
        OnceCloseable closeable = this.session;
        switch (this.index) {
            case 0:
                PropertyKey key = MediaSetFilmstripFragment.mediaSetKey;
                closeable.close();
                return unit;
            default:
                PropertyKey key2 = MediaSetFilmstripFragment.mediaSetKey;
                closeable.close();
                return unit;
        }
    }
}
