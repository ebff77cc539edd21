package app.event;

import java.util.ArrayList;

import kotlin.jvm.functions.Function2;

/**
 * The handlers of one event kind in an EventDispatcher, in the order they subscribed.
 */
public final class LookUpList extends ArrayList<Function2> {
}
