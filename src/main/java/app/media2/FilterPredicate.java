/*
 * Adapts a Kotlin one-argument function to a Java Predicate, so filtering code can call test on
 * each key and get a plain boolean back.
 */
package app.media2;

import java.util.function.Predicate;

import kotlin.jvm.functions.Function1;

public final class FilterPredicate implements Predicate {

    public FilterPredicate(Function1 invoker, int kind) {
        this.kind = kind;
        this.invoker = invoker;
    }

    @Override
    public boolean test(Object key) {
        final int kind = this.kind;
        final Object predicate = this.invoker;
        switch (kind) {
            case 0:
                // Every kind takes this same path: the invoker must be a MediaFilter3 and must
                // return a Boolean, or the casts throw.
                return (Boolean) ((MediaFilter3) predicate).invoke(key);
            case 1:
                return (Boolean) ((MediaFilter3) predicate).invoke(key);
            default:
                return (Boolean) ((MediaFilter3) predicate).invoke(key);
        }
    }

    public final int kind;
    public final Function1 invoker;
}
