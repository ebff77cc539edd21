/*
 * Implements a list that holds no elements and satisfies ChangeAwareList. Its size is zero and
 * every get throws IndexOutOfBoundsException. observe checks the event and hands back the shared
 * no-op Closeable, since there is nothing to report.
 */
package app.collection;

import java.io.Closeable;

import kotlin.collections.AbstractList;
import app.core.NoOpCloseable;
import app.event.AppPrefs;
import kotlin.jvm.functions.Function2;
import app.protobuf.Preconditions;

public final class EmptyObservableList extends AbstractList implements ChangeAwareList {

    @Override
    public final int getSize() {
        return 0;
    }

    @Override
    public final Object get(int index) {
        throw new IndexOutOfBoundsException();
    }

    @Override
    public final Closeable observe(AppPrefs event, Function2 observer) {
        Preconditions.checkParameter(event, "event");
        return NoOpCloseable.INSTANCE;
    }

    @Override
    public final boolean hasObservers() {
        return true;
    }

    public EmptyObservableList() {
        super();
    }
}
