/*
 * Bundles several unrelated callback implementations into one class, whose integer kind picks what
 * createComponent builds. Its bitmap cache methods keep no pool: obtain and obtainDirty allocate a
 * new bitmap on each call, release recycles it, and the trim and clear hooks do nothing. The
 * static helpers delete editor text around the cursor when it touches PermissionViewModel spans,
 * and build today's date in a time zone from one shared Calendar guarded by a lock. The remaining
 * methods write a drawable's raw bytes to a file, work out a module's remote and local versions,
 * and create holders for SHA-256 digests.
 */
package app.modules;

import android.content.Context;
import android.graphics.Bitmap;
import android.icu.util.Calendar;
import android.icu.util.TimeZone;
import android.os.Trace;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import app.protobuf.Preconditions;
import app.collection.CalendarDate;
import app.components.ComponentCreator;
import app.components.DependencyContainer;
import app.core.BitmapCache;
import app.decode.DecodeListener;
import app.drawable.PlayableDrawable;
import app.drawable.PlayableState;
import app.dynamite.ModuleLoader;
import app.encode.EncodeOptions;
import app.encode.ResourceWriter;
import app.instance.ContextComponent;
import app.io.BufferFiles;
import app.objects.ObjectChecks;
import app.pool.ObjectFactory;
import app.pool.ObjectResetter;
import app.resource.ResourceHolder;
import app.spans.PermissionViewModel;
import app.support.DigestHolder;
import app.support.ModuleSelection;
import app.task.OwnerTrackingLock;
import app.text.EditorConnection;
import app.versions.ModuleVersions;
import app.view.ViewController;
import mlkit.runtime.ComponentHolder;
import mlkit.runtime.MlKitContext;
import mlkit.runtime.RuntimeComponent;

public class BitmapPoolAdapter implements BitmapCache, ComponentCreator, ObjectFactory, DecodeListener, ObjectResetter, ResourceWriter {
    public static BitmapPoolAdapter instance;
    /**
     * Chooses what createComponent builds: 2 yields a ComponentHolder, and every other value
     * yields a ContextComponent.
     */
    public final int kind;

    public BitmapPoolAdapter(int i) {
        this.kind = i;
    }
    public BitmapPoolAdapter(View view) {
        // A view-built adapter always gets kind 6, which createComponent handles in its default
        // branch.
        kind = 6;
        new ViewController(view).view = view;
    }

    @Override
    public void trimMemory(int i) {
    }
    @Override
    public Bitmap obtain(int i, int i2, Bitmap.Config config) {
        return Bitmap.createBitmap(i, i2, config);
    }
    @Override
    public int getEncodeStrategy(EncodeOptions options) {
        return 1;
    }
    /**
     * Deletes text around a collapsed cursor only when the computed range touches at least one
     * PermissionViewModel span, widening the deletion to cover each such span whole. It returns
     * false and changes nothing for a null editable, negative lengths, a missing or non-empty
     * selection, a split surrogate pair, or no such span. Example: cursor 5, beforeLength 1 and
     * afterLength 0 give the range 4..5; a span over 2..6 overlaps it, so 2..6 is deleted.
     */
    public static boolean deleteSurroundingText(EditorConnection connection, Editable editable, int beforeLength, int afterLength, boolean inCodePoints) {
        if (editable == null || beforeLength < 0 || afterLength < 0) {
            return false;
        }
        int start = Selection.getSelectionStart(editable);
        int end = Selection.getSelectionEnd(editable);
        // A real selection, where start != end, makes the method decline.
        if (start == -1 || end == -1 || start != end) {
            return false;
        }
        int deleteBefore, deleteAfter;
        if (inCodePoints) {
            // Move both bounds by code points without splitting a surrogate pair; -1 marks an invalid pair.
            int remainingBefore = Math.max(beforeLength, 0);
            int length = editable.length();
            deleteBefore = start;
            before:
            {
                // Walks left from the cursor. Reaching the start of the text ends the walk at 0,
                // unless the walk is between the two halves of a pair.
                if (deleteBefore >= 0 && length >= deleteBefore && remainingBefore >= 0) {
                    scanBefore:
                    while (true) {
                        boolean chopSurrogatePair = false;
                        while (true) {
                            if (remainingBefore == 0) {
                                break before;
                            }
                            if (--deleteBefore < 0) {
                                if (chopSurrogatePair) {
                                    break scanBefore;
                                }
                                deleteBefore = 0;
                                break before;
                            }
                            char ch = editable.charAt(deleteBefore);
                            // The previous step saw a low surrogate, so this char must be its high
                            // half, and the pair then counts as one code point. Example: for "a😀"
                            // with cursor 3 and beforeLength 1, index 2 sets the flag, index 1
                            // completes the pair, and deleteBefore stops at 1.
                            if (chopSurrogatePair) {
                                if (!Character.isHighSurrogate(ch)) {
                                    break scanBefore;
                                }
                                remainingBefore--;
                                break;
                            }
                            if (!Character.isSurrogate(ch)) {
                                remainingBefore--;
                                continue;
                            }
                            // A high surrogate met first has no low half to its right inside the
                            // range, so deleting from here would split the pair.
                            if (Character.isHighSurrogate(ch)) {
                                break scanBefore;
                            }
                            chopSurrogatePair = true;
                        }
                    }
                }
                deleteBefore = -1;
            }
            int remainingAfter = Math.max(afterLength, 0);
            deleteAfter = editable.length();
            after:
            {
                // Walks right from end, with deleteAfter holding the text length as the bound; end
                // itself advances and becomes the exclusive stop.
                if (end >= 0 && deleteAfter >= end && remainingAfter >= 0) {
                    scanAfter:
                    while (true) {
                        boolean chopSurrogatePair = false;
                        while (true) {
                            if (remainingAfter == 0) {
                                deleteAfter = end;
                                break after;
                            }
                            if (end >= deleteAfter) {
                                if (chopSurrogatePair) {
                                    break scanAfter;
                                }
                                break after;
                            }
                            char ch = editable.charAt(end);
                            if (chopSurrogatePair) {
                                if (!Character.isLowSurrogate(ch)) {
                                    break scanAfter;
                                }
                                remainingAfter--;
                                end++;
                                break;
                            }
                            if (!Character.isSurrogate(ch)) {
                                remainingAfter--;
                                end++;
                                continue;
                            }
                            // A low surrogate seen first has no high half inside the range, so the
                            // range is invalid.
                            if (Character.isLowSurrogate(ch)) {
                                break scanAfter;
                            }
                            // Steps past the high half now and expects the low half next before
                            // the pair is counted.
                            end++;
                            chopSurrogatePair = true;
                        }
                    }
                }
                deleteAfter = -1;
            }
            if (deleteBefore == -1 || deleteAfter == -1) {
                return false;
            }
        } else {
            // Char mode only clamps the range to the text, so it can split a surrogate pair.
            deleteBefore = Math.max(start - beforeLength, 0);
            deleteAfter = Math.min(end + afterLength, editable.length());
        }
        // Whether anything is deleted at all depends on spans overlapping the range.
        PermissionViewModel[] spans = editable.getSpans(deleteBefore, deleteAfter, PermissionViewModel.class);
        if (spans == null || spans.length <= 0) {
            return false;
        }
        int position = deleteBefore;
        int position2 = deleteAfter;
        // Grows the range to the union of itself and every span found. Example: 4..5 with spans
        // 2..6 and 5..9 becomes 2..9.
        for (PermissionViewModel permissionViewModel : spans) {
            int p1 = editable.getSpanStart(permissionViewModel);
            int p2 = editable.getSpanEnd(permissionViewModel);
            position = Math.min(p1, position);
            position2 = Math.max(p2, position2);
        }
        // Clamps the range in case a span reports bounds outside the text.
        int s1 = Math.max(position, 0);
        int s2 = Math.min(position2, editable.length());
        // The single delete is bracketed by the connection's batch calls.
        connection.beginBatchEdit();
        editable.delete(s1, s2);
        connection.endBatchEdit();
        return true;
    }

    /**
     * Reuses one shared Calendar, created on first use, under CalendarDate's lock, because the
     * instance's time and zone are changed before its fields are read.
     */
    public static CalendarDate getDateInZone(TimeZone timeZone) {
        Calendar cal;
        Preconditions.checkNotNull(timeZone, "timeZone");
        OwnerTrackingLock lock = CalendarDate.calendarLock;
        if (lock != null) {
            lock.lock();
        } else {
            if (!lock.tryLock(100L, TimeUnit.MILLISECONDS)) {
                Trace.beginSection("acquire lock");
                try {
                    lock.lock();
                    Trace.endSection();
                } catch (Throwable th) {
                    Trace.endSection();
                    throw th;
                }
            }
        }
        try {
            cal = CalendarDate.cachedCalendar;
            if (cal == null) {
                cal = Calendar.getInstance();
                CalendarDate.cachedCalendar = cal;
            }
            cal.setTimeInMillis(System.currentTimeMillis());
            cal.setTimeZone(timeZone);
            // Fields 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH. MONTH is zero-based, so
            // a January date passes 0.
            return new CalendarDate(timeZone, cal.get(1), cal.get(2), cal.get(5));
        } finally {
            // Unlocks even if getInstance or the constructor throws.
            lock.unlock();
        }
    }

    public static CalendarDate getTodayDate() {
        // Uses the device's default zone at the time of the call.
        return BitmapPoolAdapter.getDateInZone(TimeZone.getDefault());
    }

    @Override
    public void reset(Object obj) {
    }
    @Override
    public Bitmap obtainDirty(int i, int i2, Bitmap.Config config) {
        return Bitmap.createBitmap(i, i2, config);
    }
    @Override
    public void release(Bitmap bitmap) {
        // Recycles at once because nothing is kept for reuse, so the bitmap must not be drawn
        // afterward.
        bitmap.recycle();
    }
    @Override
    public void clearMemory() {
    }
    @Override
    public boolean encode(Object obj, File file, EncodeOptions options) {
        // obj must be a ResourceHolder holding a PlayableDrawable; any other type throws a
        // ClassCastException, which is not caught here.
        final PlayableDrawable drawable = (PlayableDrawable) ((ResourceHolder) obj).get();
        try {
            // asReadOnlyBuffer writes from a separate view, so the source buffer's position and
            // limit stay as they were.
            BufferFiles.writeToFile(((PlayableState) drawable.drawableState.loader).source.buffer.asReadOnlyBuffer(), file);
            return true;
        } catch (IOException e) {
            // Level 5 is Log.WARN. The warning is logged only when that tag allows it, and the
            // failure is reported as false.
            if (Log.isLoggable("WebpEncoder", 5)) {
                Log.w("WebpEncoder", "Failed to encode WebP drawable data", e);
            }
            return false;
        }
    }
    @Override
    public void onDecodeComplete(BitmapCache callbacks, Bitmap bitmap) {
    }
    @Override
    public void onObtainBounds() {
    }
    public ModuleSelection loadModule(Context context, String str, ModuleVersions provider) {
        ModuleSelection selection = new ModuleSelection();
        // Throws NullPointerException on a null provider, which is otherwise unused.
        provider.getClass();
        int resolveModule = ModuleLoader.queryRemoteVersion(context, str, true);
        selection.remoteVersion = resolveModule;
        int localVersion = 0;
        // A zero remote version falls back to the locally bundled descriptor class, whose static
        // MODULE_ID must equal str before MODULE_VERSION is read.
        if (resolveModule == 0) {
            try {
                Class<?> descriptorClass = context.getApplicationContext().getClassLoader().loadClass("com.google.android.gms.dynamite.descriptors." + str + ".ModuleDescriptor");
                Field moduleIdField = descriptorClass.getDeclaredField("MODULE_ID");
                Field moduleVersionField = descriptorClass.getDeclaredField("MODULE_VERSION");
                if (ObjectChecks.equal(moduleIdField.get(null), str)) {
                    localVersion = moduleVersionField.getInt(null);
                } else {
                    Log.e("DynamiteModule", "Module descriptor id '" + moduleIdField.get(null) + "' didn't match expected id '" + str + "'");
                }
            } catch (ClassNotFoundException e) {
                Log.w("DynamiteModule", "Local module descriptor class for " + str + " not found.");
            } catch (Exception e) {
                Log.e("DynamiteModule", "Failed to load module descriptor class: " + e.getMessage());
            }
            // Stays 0 when the class is missing, the id differs or reflection fails.
            selection.localVersion = localVersion;
            // -1 selects the local module; with no local version the default selection is left
            // unchanged.
            if (localVersion != 0) {
                selection.selection = -1;
            }
        } else {
            // Any nonzero remote version selects 1 without looking for a local descriptor, leaving
            // localVersion unset.
            selection.selection = 1;
        }
        return selection;
    }

    @Override
    public Object createComponent(DependencyContainer container) {
        switch (kind) {
            case 2:
                return new ComponentHolder(container.resolveProvider(RuntimeComponent.class));
            default: {
                MlKitContext mlKitContext = (MlKitContext) container.resolve(MlKitContext.class);
                return new ContextComponent(mlKitContext);
            }
        }
    }

    @Override
    public Object newInstance() {
        try {
            return new DigestHolder(MessageDigest.getInstance("SHA-256"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
