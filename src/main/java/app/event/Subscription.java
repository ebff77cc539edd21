package app.event;

import java.io.Closeable;

import app.property.PropertyState;
import app.property.PropertyStore;
import app.protobuf.Preconditions;
import kotlin.jvm.functions.Function4;

/**
 * An observer of one property, linked into the property's observer list; closing it removes the
 * observer. While the store is notifying that property the node is only marked removed, and the
 * store unlinks it when the outermost notification ends.
 */
public final class Subscription implements Closeable {
    public final int kind;
    public final PropertyStore store;
    public final PropertyState state;
    private final Function4 callback;
    private Subscription next;
    private Subscription previous;
    private boolean removed;

    public Subscription(PropertyStore store, PropertyState state, Function4 callback, int kind) {
        this.kind = kind;
        this.store = store;
        this.state = state;
        this.callback = callback;
    }

    public final Function4 getCallback() {
        return callback;
    }

    public final Subscription getNext() {
        return next;
    }

    public final void setNext(Subscription next) {
        this.next = next;
    }

    public final Subscription getPrevious() {
        return previous;
    }

    public final void setPrevious(Subscription previous) {
        this.previous = previous;
    }

    public final boolean isRemoved() {
        return removed;
    }

    /**
     * Only on the store's thread; closing twice does nothing.
     */
    @Override
    public final void close() {
        // This is checked first, so nothing changes before access to the store is confirmed.
        Preconditions.checkAccess(store);
        if (removed) {
            return;
        }
        // The flag is set before either branch, so a deferred node already reads as removed and a
        // second close returns early.
        removed = true;
        PropertyState state = this.state;
        if (state.version > 0) {
            // A notification is walking the list: the store unlinks the node when it ends.
            state.notifying = true;
            return;
        }
        // The head moves on when the first observer closes, so the list never starts at an
        // unlinked node.
        if (state.observers == this) {
            state.observers = next;
        }
        if (previous != null) {
            previous.next = next;
        }
        if (next != null) {
            next.previous = previous;
        }
        // These are cleared so that a closed node keeps no references into the list.
        previous = null;
        next = null;
    }
}
