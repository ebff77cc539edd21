/*
 * Predicate over MediaInfo2 items that accepts a run of items only while they are all of one kind,
 * keeping its state in three BooleanRef boxes the caller passes in and can read afterwards. While
 * selectionMode is true the item is treated as the first: it is accepted whatever its type, its
 * kind is recorded in photoPending (ExtendedMediaInfo) or videoPending (ExtendedMediaInfo2), and
 * selectionMode is cleared. Each later item is accepted if its kind matches or none is recorded; a
 * mismatch or an unknown type clears both kind flags and returns false. The kind value only picks
 * the tag used to log unknown types.
 */
package com.taltato.gallery.fragment;

import kotlin.jvm.functions.Function1;
import app.media2.ExtendedMediaInfo;
import app.media2.ExtendedMediaInfo2;
import app.media2.MediaInfo2;
import kotlin.jvm.internal.Ref.BooleanRef;
import app.collection.TaskUtils;

import android.util.Log;

public final class MediaConfirmationPredicate implements Function1 {
    /**
     * Must be true before the first call for the first item to be handled as such; the predicate
     * sets it to false after that item.
     */
    public final BooleanRef selectionMode;
    /**
     * Starting from both false, the code never sets this and videoPending at once, and after any
     * false result both are false.
     */
    public final BooleanRef photoPending;
    public final BooleanRef videoPending;
    /**
     * 1 logs under the restoration tag, 0 under the deletion tag and any other value under the
     * selection-operation tag; the three branches otherwise run the same steps.
     */
    public final int kind;

    public MediaConfirmationPredicate(BooleanRef b, BooleanRef b2, BooleanRef b3, int i) {
        kind = i;
        this.selectionMode = b;
        this.photoPending = b2;
        this.videoPending = b3;
    }

    @Override
    public final Object invoke(Object o) {
        // An argument that is not a MediaInfo2 throws ClassCastException.
        MediaInfo2 info = (MediaInfo2) o;
        switch (kind) {
            // Trace for any branch, kind flags false at the start: ExtendedMediaInfo,
            // ExtendedMediaInfo, ExtendedMediaInfo2 returns true, true, then false with both flags
            // cleared; a fourth item of ExtendedMediaInfo2 would then be accepted and recorded
            // afresh.
            case 1:
                {
                    // Checked before the type, so the first item never reaches the mismatch tests
                    // below.
                    if (selectionMode.element) {
                        // First item: record its type and accept it.
                        if (info instanceof ExtendedMediaInfo) {
                            photoPending.element = true;
                        } else if (info instanceof ExtendedMediaInfo2) {
                            videoPending.element = true;
                        } else {
                            // Unknown media type. Log and ignore the media.
                            String tag = TaskUtils.galleryTag("MediaRestorationConfirmationDialogFragment");
                            StringBuilder sb = new StringBuilder();
                            sb.append("onCreateDialog, unknown type of media ");
                            sb.append(info.getKey());
                            sb.append(": ");
                            sb.append(info.getClass().getSimpleName());
                            String str = sb.toString();
                            String nullStr = "null";

                            if (str == null) {
                                str = nullStr;
                            }
                            String str2 = str.toString();

                            if (str2 != null) {
                                str = str2;
                            }
                            // Priority 6 is Log.ERROR; the message carries the item's key and
                            // runtime class.
                            Log.println(6, tag, str);
                        }
                        // Cleared for an unknown type too, so after an unknown first item no kind
                        // is recorded and the next known item is accepted and sets its flag.
                        selectionMode.element = false;
                        return true;
                    }

                    // Later items: accept only while all items share one type.
                    if (info instanceof ExtendedMediaInfo) {
                        // A recorded ExtendedMediaInfo2 kind means a mixed run: both flags are
                        // reset, so the state is as if no kind had been seen.
                        if (videoPending.element) {
                            photoPending.element = false;
                            videoPending.element = false;
                            return false;
                        }
                        // A no-op when the kind is already recorded; it records the kind when the
                        // flags were cleared by an earlier rejection or left clear by an unknown
                        // first item.
                        photoPending.element = true;
                        return true;
                    }

                    // Past the first item an unknown type is rejected and resets both flags,
                    // unlike at the first position where it is accepted.
                    if (!(info instanceof ExtendedMediaInfo2)) {
                        // Unknown media type. Log and ignore the media.
                        String tag = TaskUtils.galleryTag("MediaRestorationConfirmationDialogFragment");
                        StringBuilder sb = new StringBuilder();
                            sb.append("onCreateDialog, unknown type of media ");
                            sb.append(info.getKey());
                            sb.append(": ");
                            sb.append(info.getClass().getSimpleName());
                        String str = sb.toString();
                        String nullStr = "null";

                        if (str == null) {
                            str = nullStr;
                        }
                        String str2 = str.toString();

                        if (str2 != null) {
                            str = str2;
                        }
                        Log.println(6, tag, str);
                        // With both flags clear, the next known item is accepted and records its
                        // own kind.
                        photoPending.element = false;
                        videoPending.element = false;
                        return false;
                    }
                    // Mirror of the ExtendedMediaInfo case: a recorded ExtendedMediaInfo kind
                    // rejects this item and resets both flags.
                    if (photoPending.element) {
                        photoPending.element = false;
                        videoPending.element = false;
                        return false;
                    }
                    // Reached only for ExtendedMediaInfo2 with no ExtendedMediaInfo kind recorded;
                    // records or keeps the ExtendedMediaInfo2 kind.
                    videoPending.element = true;
                    return true;
                }
            // Same steps as kind 1, logging under the deletion tag.
            case 0:
                {
                    if (selectionMode.element) {
                        // First item: record its type and accept it.
                        if (info instanceof ExtendedMediaInfo) {
                            photoPending.element = true;
                        } else if (info instanceof ExtendedMediaInfo2) {
                            videoPending.element = true;
                        } else {
                            // Unknown media type. Log and ignore the media.
                            String tag = TaskUtils.galleryTag("MediaDeletionConfirmationDialogFragment");
                            StringBuilder sb = new StringBuilder();
                                sb.append("onCreateDialog, unknown type of media ");
                                sb.append(info.getKey());
                                sb.append(": ");
                                sb.append(info.getClass().getSimpleName());
                            String str = sb.toString();
                            String nullStr = "null";

                            if (str == null) {
                                str = nullStr;
                            }
                            String str2 = str.toString();

                            if (str2 != null) {
                                str = str2;
                            }
                            Log.println(6, tag, str);
                        }
                        // As in kind 1, cleared even after an unknown type.
                        selectionMode.element = false;
                        return true;
                    }

                    // Later items: accept only while all items share one type.
                    if (info instanceof ExtendedMediaInfo) {
                        // Mixed run in this branch too: reset both flags and reject.
                        if (videoPending.element) {
                            photoPending.element = false;
                            videoPending.element = false;
                            return false;
                        }
                        photoPending.element = true;
                        return true;
                    }

                    if (!(info instanceof ExtendedMediaInfo2)) {
                        // Unknown media type. Log and ignore the media.
                        String tag = TaskUtils.galleryTag("MediaDeletionConfirmationDialogFragment");
                        StringBuilder sb = new StringBuilder();
                            sb.append("onCreateDialog, unknown type of media ");
                            sb.append(info.getKey());
                            sb.append(": ");
                            sb.append(info.getClass().getSimpleName());
                        String str = sb.toString();
                        String nullStr = "null";

                        if (str == null) {
                            str = nullStr;
                        }
                        String str2 = str.toString();

                        if (str2 != null) {
                            str = str2;
                        }
                        Log.println(6, tag, str);
                        // Reset and reject as in kind 1.
                        photoPending.element = false;
                        videoPending.element = false;
                        return false;
                    }
                    if (photoPending.element) {
                        photoPending.element = false;
                        videoPending.element = false;
                        return false;
                    }
                    videoPending.element = true;
                    return true;
                }
            // Same steps as kind 1 for every other kind value, logging under the
            // selection-operation tag.
            default:
                if (selectionMode.element) {
                    // First item: record its type and accept it.
                    if (info instanceof ExtendedMediaInfo) {
                        photoPending.element = true;
                    } else if (info instanceof ExtendedMediaInfo2) {
                        videoPending.element = true;
                    } else {
                        // Unknown media type. Log and ignore the media.
                        String tag = TaskUtils.galleryTag("MediaSelectionOperationConfirmationDialogFragment");
                        StringBuilder sb = new StringBuilder();
                            sb.append("onCreateDialog, unknown type of media ");
                            sb.append(info.getKey());
                            sb.append(": ");
                            sb.append(info.getClass().getSimpleName());
                        String str = sb.toString();
                        String nullStr = "null";

                        if (str == null) {
                            str = nullStr;
                        }
                        String str2 = str.toString();

                        if (str2 != null) {
                            str = str2;
                        }
                        Log.println(6, tag, str);
                    }
                    // Cleared whatever the first item's type, as in the other branches.
                    selectionMode.element = false;
                    return true;
                }

                // Later items: accept only while all items share one type.
                if (info instanceof ExtendedMediaInfo) {
                    // An ExtendedMediaInfo after a recorded ExtendedMediaInfo2 kind is rejected
                    // and resets both flags.
                    if (videoPending.element) {
                        photoPending.element = false;
                        videoPending.element = false;
                        return false;
                    }
                    photoPending.element = true;
                    return true;
                }

                if (!(info instanceof ExtendedMediaInfo2)) {
                    // Unknown media type. Log and ignore the media.
                    String tag = TaskUtils.galleryTag("MediaSelectionOperationConfirmationDialogFragment");
                    StringBuilder sb = new StringBuilder();
                        sb.append("onCreateDialog, unknown type of media ");
                        sb.append(info.getKey());
                        sb.append(": ");
                        sb.append(info.getClass().getSimpleName());
                    String str = sb.toString();
                    String nullStr = "null";

                    if (str == null) {
                        str = nullStr;
                    }
                    String str2 = str.toString();

                    if (str2 != null) {
                        str = str2;
                    }
                    Log.println(6, tag, str);
                    // Unknown types past the first item reset both flags and are rejected here as
                    // well.
                    photoPending.element = false;
                    videoPending.element = false;
                    return false;
                }
                if (photoPending.element) {
                    photoPending.element = false;
                    videoPending.element = false;
                    return false;
                }
                // Records or keeps the ExtendedMediaInfo2 kind, as at the end of the other
                // branches.
                videoPending.element = true;
                return true;
        }
    }
}
