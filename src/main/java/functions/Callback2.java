package functions;

import kotlin.jvm.functions.Function2;

/**
 * A two-argument callback of the media view: the view that changed and the new value.
 */
public interface Callback2 extends Function2 {
}
