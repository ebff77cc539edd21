package app.event;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Key of an event kind: the class that declares the event and the event's name, plus a
 * process-wide unique id that dispatchers use to index their listener lists. Keys are compared by
 * identity; each is a single static instance.
 */
public final class AppPrefs {

    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    /**
     * Taken from one shared atomic counter. The first key gets 0, ids never repeat, and keys
     * created on several threads still get distinct ids.
     */
    public final int id = NEXT_ID.getAndIncrement();
    public final Class ownerClass;
    public final String name;

    public AppPrefs(Class ownerClass, String name) {
        this.ownerClass = ownerClass;
        this.name = name;
    }

    @Override
    public String toString() {
        return ownerClass.getSimpleName() + "." + name;
    }
}
