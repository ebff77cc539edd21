/*
 * Builds, on each invoke, one value picked by the index given at construction: an executor with a
 * numbered NamedThreadFactory, a compiled regular expression, or a reflective handle to a private
 * ViewPager2 field made accessible. Each call builds a new executor or pattern, so a caller that
 * needs one shared instance must keep the first result.
 */
package app.media2;

import androidx.viewpager2.widget.ViewPager2;

import app.core.NamedThreadFactory;

import com.taltato.gallery.media.BeldatecMediaContentSceneAnalyzer;
import com.taltato.gallery.media.ThumbnailManagerImpl;

import java.lang.reflect.AccessibleObject;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class LazyInitSupplier implements kotlin.jvm.functions.Function0 {
    
    /**
     * Picks the branch in invoke; any value outside 0 to 12, negative ones included, falls to the
     * default branch, which returns the mScrollEventAdapter field.
     */
    public final int index;

    public LazyInitSupplier(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke() {
        switch (index) {
            case 0: {
                // Index 0 returns the exception object rather than throwing it, so the caller gets
                // it as an ordinary value; the static read above it plays no part in the result.
                Object pool = BeldatecMediaContentSceneAnalyzer.sharedResources;
                return new RuntimeException("No thumbnail frame to analyze.");
            }
            case 1: {
                Object pool = BeldatecMediaContentSceneAnalyzer.sharedResources;
                // Indices 1 to 6, 9 and 10 give executors: single-thread ones for 1, 5, 6, 9 and
                // 10, and two-thread fixed pools for 2, 3 and 4, each with its own factory number.
                return Executors.newSingleThreadExecutor(new NamedThreadFactory(17));
            }
            case 2: {
                List list = ThumbnailManagerImpl.tmTdcKeys;
                return Executors.newFixedThreadPool(2, new NamedThreadFactory(21));
            }
            case 3: {
                List list = ThumbnailManagerImpl.tmTdcKeys;
                return Executors.newFixedThreadPool(2, new NamedThreadFactory(20));
            }
            case 4: {
                List list = ThumbnailManagerImpl.tmTdcKeys;
                return Executors.newFixedThreadPool(2, new NamedThreadFactory(18));
            }
            case 5: {
                List list = ThumbnailManagerImpl.tmTdcKeys;
                return Executors.newSingleThreadExecutor(new NamedThreadFactory(19));
            }
            case 6: {
                return Executors.newSingleThreadExecutor(new NamedThreadFactory(22));
            }
            case 7: {
                // Index 7 needs at least one character before a slash, then captures the final run
                // of word characters into the group Type after an optional prefix ending in a
                // hyphen; for example, a/b-c123 gives Type c123.
                return Pattern.compile(".+/(.+-)?(?<Type>[\\w\\d]+)$");
            }
            case 8: {
                // Index 8 is an alternation: two runs of capitals or digits joined by a plus at
                // the start of the input, or a run of digits at its end; with find, both AB+12 and
                // x99 match.
                return Pattern.compile("^([A-Z0-9]+\\+[A-Z0-9]+)|\\d+$");
            }
            case 9: {
                return Executors.newSingleThreadExecutor(new NamedThreadFactory(25));
            }
            case 10: {
                return Executors.newSingleThreadExecutor(new NamedThreadFactory(24));
            }
            // ViewPager2 private fields are looked up by their runtime names
            case 11: {
                // Any lookup failure, including a missing field, becomes a RuntimeException that
                // carries the field name but not the original cause.
                try {
                    AccessibleObject declaredField = ViewPager2.class.getDeclaredField("mAccessibilityProvider");
                    // Making the field accessible lets callers read and write the private field
                    // through the returned handle.
                    declaredField.setAccessible(true);
                    return declaredField;
                } catch (Throwable e) {
                    throw new RuntimeException("Unable to get ViewPager2.mAccessibilityProvider field.");
                }
            }
            case 12: {
                try {
                    AccessibleObject declaredField = ViewPager2.class.getDeclaredField("mRecyclerView");
                    declaredField.setAccessible(true);
                    return declaredField;
                } catch (Throwable e) {
                    throw new RuntimeException("Unable to get ViewPager2.mRecyclerView field.");
                }
            }
            default: {
                try {
                    AccessibleObject declaredField = ViewPager2.class.getDeclaredField("mScrollEventAdapter");
                    declaredField.setAccessible(true);
                    return declaredField;
                } catch (Throwable e) {
                    throw new RuntimeException("Unable to get ViewPager2.mScrollEventAdapter field.");
                }
            }
        }
    }
}
