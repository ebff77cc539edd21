/*
 * Adapts one two-argument callback to nine unrelated reactions, each applied to the target given
 * at construction. Every call casts the target, and the argument its kind needs, to the expected
 * types, so a mismatched pairing fails with ClassCastException when invoked, not when constructed.
 * Most branches ignore the first argument. The reactions are: refreshing settings, mirroring a
 * bottom sheet state into the toolbar, forwarding list changes, case-insensitive name matching,
 * applying media and media set updates to view models, reversing a comparator, invalidating a
 * scene group and counting visible menu items.
 */
package app.core;

import app.media2.MediaSet2;
import app.media2.MediaBatchUpdate;
import app.media2.MediaEvents;
import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.media2.MediaSet;
import app.media2.PooledRequest;
import app.media2.MediaSetKey;
import app.media2.SceneGroupMediaSet;

import android.util.Log;

import app.collection.ListChange;
import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.property.PropertyKey;
import app.task.CancellationSource;

import com.taltato.gallery.SystemSettingsManagerImpl;
import com.taltato.gallery.activity.BaseActivity;
import com.taltato.gallery.activity.EntryActivity;
import com.taltato.gallery.lifecycle.MediaSetMediaGridViewModel;
import com.taltato.gallery.lifecycle.SingleMediaFilmstripViewModel;
import com.taltato.gallery.media.MediaManagerImpl;

import app.entry.callbacks.SheetState;
import app.gallery.ui.SimpleMenu;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Lambda;
import app.protobuf.Preconditions;

import kotlin.text.StringsKt;

import app.errors.IllegalStateHandler;

import kotlin.Unit;

import app.event.ListChangeInfo;

import app.util.StringFormatter;


/**
 * Dispatches on kind. The target is a SystemSettingsManagerImpl for 0, EntryActivity for 1,
 * Function1 for 2, String for 3, MediaSetMediaGridViewModel for 4, SingleMediaFilmstripViewModel
 * for 5, Function2 for 6, SceneGroupMediaSet for 7 and SimpleMenu otherwise. Kind 3 returns a
 * Boolean, kind 6 an int, and the rest Unit.
 */
public final class EntryEventHandler implements Function2 {
    /**
     * Fixed at construction; every value outside 0 to 7 takes the menu-counting branch.
     */
    public final int kind;
    public final Object target;

    public EntryEventHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Shortcut for kind 2; the cast requires a Kotlin Lambda instance, so any other Function1
     * implementation throws ClassCastException here.
     */
    public EntryEventHandler(Function1 consumer) {
        this.kind = 2;
        this.target = (Lambda) consumer;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        // Fallback log text for kinds 4 and 5 when the formatter yields null.
        String message = "null";
        boolean matched = true;
        Unit unit = Unit.INSTANCE;
        Object target = this.target;
        switch (this.kind) {
            case 0: {
                // second is a count; only a positive value triggers the refresh and then the
                // notification, and a null value fails when unboxed.
                if (((Integer) second).intValue() > 0) {
                    SystemSettingsManagerImpl impl = (SystemSettingsManagerImpl) target;
                    impl.refreshState();
                    impl.notifyStateChanged();
                }
                return unit;
            }
            case 1: {
                SheetState sheetState = (SheetState) second;
                PropertyKey propertyKey = EntryActivity.PROPERTY_KEY;
                // Maps sheet ordinals to toolbar states: 0 to EXPANDED, 1 to EXPANDING, 2 to
                // COLLAPSING, 3 to COLLAPSED and 4 to MANUAL; any other ordinal throws. For
                // example, a sheet at ordinal 2 sets the toolbar state to COLLAPSING.
                int ordinal = sheetState.ordinal();
                SheetState toolbarState;
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            if (ordinal != 3) {
                                if (ordinal != 4) {
                                    throw new IllegalStateHandler(0);
                                }
                                toolbarState = SheetState.MANUAL;
                            } else {
                                toolbarState = SheetState.COLLAPSED;
                            }
                        } else {
                            toolbarState = SheetState.COLLAPSING;
                        }
                    } else {
                        toolbarState = SheetState.EXPANDING;
                    }
                } else {
                    toolbarState = SheetState.EXPANDED;
                }
                PropertyKey toolbarStateKey = BaseActivity.TOOLBAR_STATE_KEY;
                ((EntryActivity) target).updateProperty(toolbarStateKey, toolbarState);
                return unit;
            }
            case 2: {
                // Only the change info is forwarded; the first argument is dropped.
                ListChangeInfo changeInfo = (ListChangeInfo) second;
                ((Function1) (Lambda) target).invoke(changeInfo);
                return unit;
            }
            case 3: {
                // Matches first against the target string, ignoring case; second is unused.
                String text = (String) first;
                // True exactly when StringsKt.compareTo returns 0.
                return StringsKt.compareTo(text, (String) target, true) != 0 ? false : matched;
            }
            case 4: {
                PooledRequest event = (PooledRequest) second;
                PropertyKey propertyKey = MediaSetMediaGridViewModel.PROPERTY_KEY;
                PropertyKey mediaSetKeyProperty = MediaSetMediaGridViewModel.MEDIA_SET_KEY;
                MediaSetMediaGridViewModel model = (MediaSetMediaGridViewModel) target;
                // Handles only updates for the set the model currently shows, and only while no
                // set-info task is pending; every other event is ignored.
                if (Preconditions.areEqual(model.getProperty(mediaSetKeyProperty), event.key) && model.mediaSetInfoTask == null) {
                    MediaEvents mediaManager = model.getMediaManager();
                    MediaSetKey mediaSetKey = event.key;
                    // A key that no longer resolves is logged at error priority and leaves the
                    // model's set unchanged.
                    MediaSet mediaSet = ((MediaManagerImpl) mediaManager).findMediaSet(mediaSetKey);
                    if (mediaSet == null) {
                        String logTag = LogConfig.TAG;
                        String tag = TaskUtils.buildTag(model.getLogTag());
                        String text = app.util.StringFormatter.concat("onMediaSetUpdated, media set ", event.key, " not found");
                        if (text != null) {
                            String value = text.toString();
                            if (value != null) {
                                message = value;
                            }
                        }
                        Log.println(6, tag, message);
                    } else if (!Preconditions.areEqual(model.getProperty(MediaSetMediaGridViewModel.MEDIA_SET), mediaSet)) {
                        // Skipped when the stored set already equals the one found, so repeated
                        // events for an unchanged set cause no update.
                        model.setMediaSet(mediaSet);
                    }
                }
                return unit;
            }
            case 5: {
                MediaBatchUpdate event = (MediaBatchUpdate) second;
                PropertyKey propertyKey = SingleMediaFilmstripViewModel.PROPERTY_KEY;
                SingleMediaFilmstripViewModel model = (SingleMediaFilmstripViewModel) target;
                MediaEvents mediaManager = model.getMediaManager();
                MediaKey currentKey = (MediaKey) model.getProperty(SingleMediaFilmstripViewModel.MEDIA_KEY);
                // Scans the batch for the model's current key; the break below stops at the first
                // match, so at most one key is applied per batch.
                for (MediaKey mediaKey : (Iterable<MediaKey>) event.keys) {
                    if (!Preconditions.areEqual(mediaKey, currentKey)) {
                        continue;
                    }
                    // A pending info request is cancelled, with a warning logged, before fresh
                    // data is applied; the field is then cleared even if it was already null.
                    CancellationSource infoTask = model.infoTask;
                    if (infoTask != null) {
                        String logTag = LogConfig.TAG;
                        String tag = TaskUtils.buildTag(model.getLogTag());
                        String text = StringFormatter.concat("Cancel getting information of media ", mediaKey,
                                " because media update received");
                        String value;
                        if (text == null || (value = text.toString()) == null) {
                            value = "null";
                        }
                        Log.println(5, tag, value);
                        infoTask.cancel();
                    }
                    model.infoTask = null;
                    // Missing media is logged at error priority, and the model keeps its previous
                    // media.
                    MediaInfo2 media = ((MediaManagerImpl) mediaManager).findMedia(mediaKey);
                    if (media != null) {
                        model.setMedia(media);
                    } else {
                        String logTag = LogConfig.TAG;
                        String tag = TaskUtils.buildTag(model.getLogTag());
                        String text = StringFormatter.concat("Updated media ", mediaKey, " not found");
                        if (text != null) {
                            String value = text.toString();
                            if (value != null) {
                                message = value;
                            }
                        }
                        Log.println(6, tag, message);
                    }
                    break;
                }
                return unit;
            }
            case 6: {
                // Reverses the wrapped comparator. If target orders a before b by returning a
                // negative number for (a, b), this call asks target(b, a), which gives a positive
                // result, so b sorts first.
                MediaInfo2 left = (MediaInfo2) first;
                MediaInfo2 right = (MediaInfo2) second;
                // Compares with the arguments swapped
                return ((Number) ((Function2) target).invoke(right, left)).intValue();
            }
            case 7: {
                ListChange change = (ListChange) second;
                MediaSet2 mediaSet = (SceneGroupMediaSet) target;
                // Invalidates only when a change touches the first three positions. Ordinal 0
                // checks newIndex, 2 checks oldIndex, 4 checks either, 6 checks newIndex, 7 always
                // invalidates and other ordinals never do. For ordinal 4, oldIndex 5 with newIndex
                // 1 invalidates, while oldIndex 5 with newIndex 4 does not.
                int ordinal = change.type.ordinal();
                int currentValue = change.newIndex;
                if (ordinal != 0) {
                    int previousValue = change.oldIndex;
                    if (ordinal != 2) {
                        if (ordinal != 4) {
                            if (ordinal != 6) {
                                if (ordinal == 7) {
                                    mediaSet.invalidate();
                                }
                            } else if (currentValue < 3) {
                                mediaSet.invalidate();
                            }
                        } else if (previousValue < 3 || currentValue < 3) {
                            mediaSet.invalidate();
                        }
                    } else if (previousValue < 3) {
                        mediaSet.invalidate();
                    }
                } else if (currentValue < 3) {
                    mediaSet.invalidate();
                }
                return unit;
            }
            default: {
                // true adds one visible item and false removes one; the count is not clamped, so
                // every true needs a matching false to bring it back to its start.
                boolean booleanValue = (Boolean) second;
                SimpleMenu menu = (SimpleMenu) target;
                if (booleanValue) {
                    menu.visibleItemCount++;
                } else {
                    menu.visibleItemCount--;
                }
                return unit;
            }
        }
    }
}
