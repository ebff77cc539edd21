package app.protobuf;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kotlin.UninitializedPropertyAccessException;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.ranges.IntRange;

public abstract class Preconditions {
    /**
     * Throws a NullPointerException carrying the given message when the object is null.
     */
    public static void requireNonNull(Object object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
    }

    // ---- null checks of parameters: the name is that of the parameter ----

    /**
     * Throws a NullPointerException naming the parameter when the argument is null.
     */
    public static void checkNotNullParameter(Object object, String parameterName) {
        if (object == null) {
            throw parameterIsNull(parameterName);
        }
    }

    public static void checkParameter(Object object, String parameterName) {
        checkNotNullParameter(object, parameterName);
    }

    public static void checkParameterNotNull(Object object, String parameterName) {
        checkNotNullParameter(object, parameterName);
    }

    public static void checkParameterIsNotNull(Object object, String parameterName) {
        checkNotNullParameter(object, parameterName);
    }

    public static void checkNotNullParam(Object object, String parameterName) {
        checkNotNullParameter(object, parameterName);
    }

    public static void requireParameterNotNull(Object object, String parameterName) {
        checkNotNullParameter(object, parameterName);
    }

    public static void requireParameter(Object object, String parameterName) {
        checkNotNullParameter(object, parameterName);
    }

    public static void checkNotNullWithMessage(Object object, String parameterName) {
        checkNotNullParameter(object, parameterName);
    }

    /** Same as {@link #checkNotNullParameter}. */
    public static void g(Object object, String parameterName) {
        checkNotNullParameter(object, parameterName);
    }

    // ---- null checks of values returned by a call: the text names the call ----

    /**
     * Throws a NullPointerException naming the expression when a value that must not be null is.
     */
    public static void checkNotNullExpressionValue(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static void checkExpression(Object value, String expression) {
        checkNotNullExpressionValue(value, expression);
    }

    public static void checkExpressionNotNull(Object value, String expression) {
        checkNotNullExpressionValue(value, expression);
    }

    public static void checkExpressionValueIsNotNull(Object value, String expression) {
        checkNotNullExpressionValue(value, expression);
    }

    public static void checkNotNullExpression(Object value, String expression) {
        checkNotNullExpressionValue(value, expression);
    }

    public static void checkNotNullValue(Object value, String expression) {
        checkNotNullExpressionValue(value, expression);
    }

    public static void checkPresent(Object value, String expression) {
        checkNotNullExpressionValue(value, expression);
    }

    public static void checkValue(Object value, String expression) {
        checkNotNullExpressionValue(value, expression);
    }

    public static void checkResultNotNull(Object value, String expression) {
        checkNotNullExpressionValue(value, expression);
    }

    public static void checkReturnValue(Object value, String expression) {
        checkNotNullExpressionValue(value, expression);
    }

    public static void requireValue(Object value, String expression) {
        checkNotNullExpressionValue(value, expression);
    }

    public static void requireValueNotNull(Object value, String expression) {
        checkNotNullExpressionValue(value, expression);
    }

    /** Same as {@link #checkNotNullExpressionValue}. */
    public static void f(Object value, String expression) {
        checkNotNullExpressionValue(value, expression);
    }

    // ---- plain null checks ----

    /**
     * Returns the object, or throws a NullPointerException carrying the message when it is null.
     */
    public static <T> T checkNotNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }

    /**
     * Returns the object, or throws a NullPointerException when it is null.
     */
    public static <T> T checkNotNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }

    public static void requireNonNull(Object object) {
        checkNotNull(object);
    }

    public static void requireNotNull(Object object) {
        checkNotNull(object);
    }

    public static void checkNotNullValue(Object object) {
        checkNotNull(object);
    }

    public static void checkNotNullReceiver(Object object) {
        checkNotNull(object);
    }

    public static void assertNotNull(Object object) {
        checkNotNull(object);
    }

    public static void verifyNotNull(Object object) {
        checkNotNull(object);
    }

    public static void checkState(Object object) {
        checkNotNull(object);
    }

    public static void verify(Object object) {
        checkNotNull(object);
    }

    /** Same as {@link #checkNotNull(Object)}. */
    public static void d(Object object) {
        checkNotNull(object);
    }

    // ---- checks on the component a member is called on ----
    // The owner a component is bound to is not known here, so these check only that the
    // component itself is present.

    public static void verifyAccess(Object component) {
        checkNotNull(component);
    }

    public static void checkAccess(Object component) {
        checkNotNull(component);
    }

    public static void assertMainThread(Object component) {
        checkNotNull(component);
    }

    public static void checkMainThread(Object component) {
        checkNotNull(component);
    }

    public static void checkMutation(Object component) {
        checkNotNull(component);
    }

    public static void checkNotDetached(Object component) {
        checkNotNull(component);
    }

    public static void checkValid(Object component) {
        checkNotNull(component);
    }

    public static void checkReference(Object component) {
        checkNotNull(component);
    }

    public static void checkComponentState(Object component) {
        checkNotNull(component);
    }

    public static void checkInitialized(Object component) {
        checkNotNull(component);
    }

    public static void requireValid(Object component) {
        checkNotNull(component);
    }

    public static void verifyThread(Object component) {
        checkNotNull(component);
    }

    /** Same as {@link #verifyAccess}. */
    public static void y(Object component) {
        checkNotNull(component);
    }

    // ---- lateinit properties ----

    /**
     * Throws the error for a late-initialized property read before it was set.
     */
    public static void throwUninitializedProperty(String propertyName) {
        throw new UninitializedPropertyAccessException(
                "lateinit property " + propertyName + " has not been initialized");
    }

    public static void fail(String propertyName) {
        throwUninitializedProperty(propertyName);
    }

    // ---- equality ----

    /**
     * True when both are null or the first equals the second.
     */
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public static boolean equal(Object first, Object second) {
        return areEqual(first, second);
    }

    public static boolean equals(Object first, Object second) {
        return areEqual(first, second);
    }

    public static boolean isEqual(Object first, Object second) {
        return areEqual(first, second);
    }

    /** Same as {@link #areEqual}. */
    public static boolean a(Object first, Object second) {
        return areEqual(first, second);
    }

    // ---- closing ----

    /**
     * Closes the resource after a block. With no failure pending a close failure is thrown;
     * otherwise it is attached to the pending failure, which stays the one thrown.
     */
    public static void closeFinally(AutoCloseable closeable, Throwable cause) {
        if (closeable == null) {
            return;
        }
        if (cause == null) {
            try {
                closeable.close();
            } catch (Throwable closeFailure) {
                throwUnchecked(closeFailure);
            }
        } else {
            try {
                closeable.close();
            } catch (Throwable closeFailure) {
                cause.addSuppressed(closeFailure);
            }
        }
    }

    public static void closeWithSuppressed(AutoCloseable closeable, Throwable cause) {
        closeFinally(closeable, cause);
    }

    public static void closeSuppressed(AutoCloseable closeable, Throwable cause) {
        closeFinally(closeable, cause);
    }

    public static void addSuppressed(AutoCloseable closeable, Throwable cause) {
        closeFinally(closeable, cause);
    }

    /** Same as {@link #closeFinally}. */
    public static void h(AutoCloseable closeable, Throwable cause) {
        closeFinally(closeable, cause);
    }

    // ---- streams ----

    /**
     * Reads the stream to its end; the stream stays open.
     */
    public static byte[] readBytes(InputStream input) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.max(8192, available(input)));
        copyTo(input, buffer);
        return buffer.toByteArray();
    }

    public static byte[] readAllBytes(InputStream input) {
        return readBytes(input);
    }

    /**
     * Copies the rest of the input to the output and returns the number of bytes copied; neither
     * stream is closed.
     */
    public static long copyTo(InputStream input, OutputStream output) {
        long copied = 0;
        byte[] chunk = new byte[8192];
        try {
            int read = input.read(chunk);
            while (read >= 0) {
                output.write(chunk, 0, read);
                copied += read;
                read = input.read(chunk);
            }
        } catch (IOException e) {
            throwUnchecked(e);
        }
        return copied;
    }

    // ---- lists and ranges ----

    /**
     * Immutable list holding the one element.
     */
    public static List listOf(Object element) {
        return Collections.singletonList(element);
    }

    public static List singletonList(Object element) {
        return Collections.singletonList(element);
    }

    /**
     * List view backed by the array.
     */
    public static List asList(Object[] array) {
        return Arrays.asList(array);
    }

    /** Same as {@link #asList}, as an Iterable. */
    public static Iterable r(Object[] array) {
        return Arrays.asList(array);
    }

    /**
     * Index of the last element, -1 for an empty list.
     */
    public static int getLastIndex(List list) {
        return list.size() - 1;
    }

    public static int lastIndex(List list) {
        return getLastIndex(list);
    }

    /**
     * Range from start up to but not including end; empty when end is not above start.
     */
    public static IntRange until(int start, int end) {
        if (end <= Integer.MIN_VALUE) {
            return IntRange.Companion.getEMPTY();
        }
        return new IntRange(start, end - 1);
    }

    /**
     * Binary search of the sorted list between fromIndex (inclusive) and toIndex (exclusive).
     * Bit 4 of defaults means fromIndex is 0, bit 8 means toIndex is the list size. Returns the
     * index of the element, or -(insertion point) - 1 when it is absent.
     */
    public static int binarySearch(List list, Object element, Comparator comparator,
            int fromIndex, int toIndex, int defaults) {
        int low = (defaults & 4) != 0 ? 0 : fromIndex;
        int end = (defaults & 8) != 0 ? list.size() : toIndex;
        if (low > end) {
            throw new IllegalArgumentException("fromIndex (" + low + ") is greater than toIndex (" + end + ").");
        }
        if (low < 0) {
            throw new IndexOutOfBoundsException("fromIndex (" + low + ") is less than zero.");
        }
        if (end > list.size()) {
            throw new IndexOutOfBoundsException("toIndex (" + end + ") is greater than size (" + list.size() + ").");
        }
        int high = end - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int cmp = comparator.compare(list.get(mid), element);
            if (cmp < 0) {
                low = mid + 1;
            } else if (cmp > 0) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return -(low + 1);
    }

    // ---- enums ----

    /**
     * The entries of an enum, in declaration order, from its values() array.
     */
    public static <E extends Enum<E>> EnumEntries<E> enumEntries(E[] values) {
        return EnumEntriesKt.enumEntries(values);
    }

    // ---- characters and numbers ----

    /**
     * True for Java whitespace and Unicode space characters.
     */
    public static boolean isWhitespace(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    /**
     * The value, but at most maximum.
     */
    public static int i(int value, int maximum) {
        return Math.min(value, maximum);
    }

    // ---- handlers ----

    private static volatile Handler mainHandler;

    /**
     * Shared handler of the main looper.
     */
    public static Handler mainHandler() {
        Handler handler = mainHandler;
        if (handler == null) {
            synchronized (Preconditions.class) {
                handler = mainHandler;
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                    mainHandler = handler;
                }
            }
        }
        return handler;
    }

    public static Handler getHandler() {
        return mainHandler();
    }

    public static Handler createHandler() {
        return mainHandler();
    }

    public static Handler createMainHandler() {
        return mainHandler();
    }

    /** Same as {@link #mainHandler}. */
    public static Handler m() {
        return mainHandler();
    }

    /**
     * Handler of the calling thread's looper, or null when the thread has no looper.
     */
    public static Handler currentHandler() {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            return null;
        }
        if (looper == Looper.getMainLooper()) {
            return mainHandler();
        }
        return new Handler(looper);
    }

    // ---- helpers ----

    private static NullPointerException parameterIsNull(String parameterName) {
        return new NullPointerException("Parameter specified as non-null is null: parameter " + parameterName);
    }

    private static int available(InputStream input) {
        try {
            return input.available();
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Throws a checked exception without declaring it, as Kotlin code does.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void throwUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
