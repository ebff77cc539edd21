/*
 * Exposes one static, raw-typed HashMap that any code can read or change.
 */
package app.modules;

import java.util.HashMap;

public abstract class PoolRegistry {
    public static final HashMap entries = new HashMap();
}
