package app.event;

/**
 * Base class of the data that goes with a posted event; events without data carry EMPTY.
 */
public class ListChangeInfo {

    public static final ListChangeInfo EMPTY = new ListChangeInfo();

    /** Same shared instance as EMPTY, under the name some callers use. */
    public static final ListChangeInfo DEFAULT = EMPTY;

    public ListChangeInfo() {
    }
}
