/*
 * Exposes gallery media under this provider's own content URIs, whose path begins with image/,
 * video/ or hidden/. toContentUri maps each such URI to the one it stands for: image and video
 * paths are unwrapped into a MediaStore URI, and hidden paths become a proxy files URI built from
 * the numeric id. openFile hands the mapped URI to the app's ContentResolver. query turns it into
 * a media key, loads the media info on the main-looper handler while the calling thread waits, and
 * answers with a single-row cursor. getType decides the MIME type from the path prefix alone.
 */
package com.taltato.gallery.provider;

import app.collection.LogConfig;
import app.collection.TaskUtils;

import app.core.LazyComponent;

import app.gallery.filter.TaskResultHandler;

import app.media2.BaseMediaInfo;
import app.media2.ExtendedMediaInfo;
import app.media2.ExtendedMediaInfo2;
import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.media2.MediaEvents;

import app.task.CancellationSource;
import app.task.Task;

import app.util.FilePathResolver;
import app.protobuf.Preconditions;
import app.util.StringFormatter;
import kotlin.text.StringsKt;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.taltato.gallery.media.MediaManagerImpl;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public final class MediaContentProvider extends ContentProvider {
    public final LazyComponent mediaManagerLazy = new LazyComponent(MediaEvents.class, false, null);
    public static final int DEFAULT_FLAGS = 0;
    public Handler handler;

    @Override // android.content.ContentProvider
    public final int delete(Uri uri, String s, String[] as) {
        Preconditions.checkNotNull(uri, "uri");
        return 0;
    }

    @Override // android.content.ContentProvider
    public final String getType(Uri uri) {
        String mimeType;
        Preconditions.checkNotNull(uri, "uri");
        String uriString = uri.toString();
        Preconditions.checkNotNullExpressionValue(uriString, "toString(...)");
        if (!StringsKt.startsWith(uriString, "content://com.taltato.gallery.provider.MediaContentProvider/image/", false)) {
            if (StringsKt.startsWith(uriString, "content://com.taltato.gallery.provider.MediaContentProvider/video/", false)) {
                mimeType = "video/*";
            } else if (StringsKt.startsWith(uriString, "content://com.taltato.gallery.provider.MediaContentProvider/hidden/", false)) {
                String hiddenPath = StringsKt.removePrefix(uriString, "content://com.taltato.gallery.provider.MediaContentProvider/hidden/");
                if (StringsKt.startsWith(hiddenPath, "image", false)) {
                    mimeType = "image/*";
                } else if (StringsKt.startsWith(hiddenPath, "video", false)) {
                    mimeType = "video/*";
                } else {
                    mimeType = "*/*";
                }
            } else {
                mimeType = "*/*";
            }
        } else {
            mimeType = "image/*";
        }
        return mimeType;
    }

    @Override // android.content.ContentProvider
    public final Uri insert(Uri uri, ContentValues contentValues) {
        Preconditions.checkNotNull(uri, "uri");
        return null;
    }

    @Override // android.content.ContentProvider
    public final boolean onCreate() {
        // queryMediaCursor needs this main-looper handler to load media info, so a query before
        // onCreate reaches the handler failure path.
        this.handler = new Handler(Looper.getMainLooper());
        return true;
    }

    @Override // android.content.ContentProvider
    public final ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Preconditions.checkNotNull(uri, "uri");
        Preconditions.checkNotNull(mode, "mode");
        // A null mapping, a missing Context or a missing ContentResolver all give a null
        // descriptor rather than an exception. A FileNotFoundException from the resolver passes
        // straight to the caller, with the caller's mode kept.
        Uri contentUri = toContentUri(uri);
        if (contentUri != null) {
            Context context = getContext();
            if (context != null) {
                ContentResolver contentResolver = context.getContentResolver();
                if (contentResolver != null) {
                    return contentResolver.openFileDescriptor(contentUri, mode);
                }
            }
        }
        return null;
    }

    @Override // android.content.ContentProvider
    public final Cursor query(Uri uri, String[] as, Bundle bundle, CancellationSignal cancellationSignal) {
        Preconditions.checkNotNull(uri, "uri");
        // This overload forwards the caller's CancellationSignal, so cancelling the query can end
        // the wait in queryMediaCursor.
        return queryMediaCursor(uri, as, cancellationSignal);
    }

    @Override // android.content.ContentProvider
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Preconditions.checkNotNull(uri, "uri");
        // Selection, its arguments and sort order are ignored, and no CancellationSignal is
        // passed, so the caller cannot cancel the wait.
        return queryMediaCursor(uri, projection, null);
    }

    @Override // android.content.ContentProvider
    public final int update(Uri uri, ContentValues contentValues, String s, String[] as) {
        Preconditions.checkNotNull(uri, "uri");
        return 0;
    }

    /**
     * Three lookups run in order, each needing the one before it: URI mapping, then media key,
     * then media info. A failure at any step logs a warning (priority 5) with the caller's proxy
     * URI and returns null instead of a cursor.
     */
    public final MatrixCursor queryMediaCursor(Uri mediaProxyUri, String[] projection, CancellationSignal cancellationSignal) {
        MediaInfo2 mediaInfo;
        Uri uri = toContentUri(mediaProxyUri);
        // This is the fallback text for every log call below when formatUri returns null or its
        // text is null.
        String logText = "null";
        if (uri == null) {
            String tag = TaskUtils.galleryTag("MediaContentProvider");
            String message = StringFormatter.formatUri(mediaProxyUri, "query, can not find uri, uri: ");
            if (message != null) {
                String messageText = message.toString();
                if (messageText != null) {
                    logText = messageText;
                }
            }
            Log.println(5, tag, logText);
            return null;
        }
        // The lazy MediaEvents value is cast to MediaManagerImpl, so any other implementation
        // throws ClassCastException here.
        MediaKey mediaKey = ((MediaManagerImpl) (MediaEvents) this.mediaManagerLazy.getValue()).getMediaKeyFromUri(uri, null);
        if (mediaKey == null) {
            String tag = TaskUtils.galleryTag("MediaContentProvider");
            String message = StringFormatter.formatUri(mediaProxyUri, "query, can not get media key, uri: ");
            if (message != null) {
                String messageText = message.toString();
                if (messageText != null) {
                    logText = messageText;
                }
            }
            Log.println(5, tag, logText);
            return null;
        }
        Handler handler = this.handler;
        if (handler != null) {
            // Load the media info on the handler thread and block until it is available
            CancellationSource cancellation = new CancellationSource();
            if (cancellationSignal != null) {
                // Cancelling the caller's query cancels the CancellationSource that is handed to
                // the handler task.
                cancellationSignal.setOnCancelListener(cancellation::cancel);
            }
            // The load is queued on the main-looper handler with the local cancellation source and
            // yields a MediaInfo2.
            Task callOnHandlerDefault = TaskUtils.runOnHandler(MediaInfo2.class, handler, cancellation, new TaskResultHandler(28, this, mediaKey));
            // Blocks the binder thread until the main-thread load finishes or the caller cancels.
            // If the main thread is stuck, this query hangs too.
            Task.waitForever(callOnHandlerDefault);
            // getResult is read only after waitForever returns, and a null result, however it came
            // about, takes the warning path.
            mediaInfo = (MediaInfo2) callOnHandlerDefault.getResult();
            if (mediaInfo == null) {
                String tag = TaskUtils.galleryTag("MediaContentProvider");
                String message = StringFormatter.formatUri(mediaProxyUri, "query, can not get media info, uri: ");
                if (message != null) {
                    String messageText = message.toString();
                    if (messageText != null) {
                        logText = messageText;
                    }
                }
                Log.println(5, tag, logText);
                return null;
            }
            if (LogConfig.debugEnabled) {
                String tag = TaskUtils.galleryTag("MediaContentProvider");
                // This debug line shows the mapped uri, while the warnings above show the caller's
                // proxy uri.
                String message = StringFormatter.formatUri(uri, "query, uri: ");
                if (message != null) {
                    String messageText = message.toString();
                    if (messageText != null) {
                        logText = messageText;
                    }
                }
                Log.println(2, tag, logText);
            }
            // Without a projection, the cursor gets just the "_display_name" and "_size" columns.
            if (projection == null) {
                projection = new String[]{"_display_name", "_size"};
            }
            MatrixCursor matrixCursor = new MatrixCursor(projection);
            ArrayList row = new ArrayList<>();
            // One value is added per requested column in order, so the row length always equals
            // the projection length. A column this switch does not know, such as "date_added",
            // gets null.
            for (String column : projection) {
                switch (column) {
                    case "height":
                        // Width and height come from type-specific getters, and a media info of
                        // neither extended type reports 0.
                        if (mediaInfo instanceof ExtendedMediaInfo) {
                            row.add(Integer.valueOf(((ExtendedMediaInfo) mediaInfo).getHeight()));
                            break;
                        } else if (mediaInfo instanceof ExtendedMediaInfo2) {
                            row.add(Integer.valueOf(((ExtendedMediaInfo2) mediaInfo).getOrientation()));
                            break;
                        } else {
                            row.add(0);
                            break;
                        }
                    case "_display_name":
                        row.add(mediaInfo.getTitle());
                        break;
                    case "mime_type":
                        row.add(mediaInfo.getMimeType());
                        break;
                    case "_data":
                        // For a BaseMediaInfo the value is appendPath of its directory and file
                        // name; other types fall back to the title.
                        if (mediaInfo instanceof BaseMediaInfo) {
                            BaseMediaInfo baseInfo = (BaseMediaInfo) mediaInfo;
                            row.add(FilePathResolver.appendPath(baseInfo.getDirectory(), baseInfo.getFileName()).toString());
                            break;
                        } else {
                            row.add(mediaInfo.getTitle());
                            break;
                        }
                    case "_size":
                        row.add(Long.valueOf(mediaInfo.getDateTaken()));
                        break;
                    case "width":
                        if (mediaInfo instanceof ExtendedMediaInfo) {
                            row.add(Integer.valueOf(((ExtendedMediaInfo) mediaInfo).getWidth2()));
                            break;
                        } else if (mediaInfo instanceof ExtendedMediaInfo2) {
                            row.add(Integer.valueOf(((ExtendedMediaInfo2) mediaInfo).getBitDepth()));
                            break;
                        } else {
                            row.add(0);
                            break;
                        }
                    default:
                        row.add(null);
                        break;
                }
            }
            // The cursor always holds exactly one row.
            matrixCursor.addRow(row);
            return matrixCursor;
        }
        // Reached only when the handler is still null, that is, before onCreate.
        Preconditions.fail("handler");
        throw null;
    }

    /**
     * Returns null for any URI outside the three prefixes, and also for image or video URIs whose
     * unwrapped authority is not MediaStore's.
     */
    public static Uri toContentUri(Uri uri) {
        Uri contentUri;
        String logText = "null";
        String uriString = uri.toString();
        Preconditions.checkNotNullExpressionValue(uriString, "toString(...)");
        if (StringsKt.startsWith(uriString, "content://com.taltato.gallery.provider.MediaContentProvider/hidden/", false)) {
            contentUri = Uri.parse("content://com.taltato.gallery.media.proxy/files/" + ContentUris.parseId(uri));
            if (LogConfig.debugEnabled) {
                String tag = TaskUtils.galleryTag("MediaContentProvider");
                String message = StringFormatter.formatUri(contentUri, "getContentUri, hidden uri: ");
                if (message != null) {
                    String messageText = message.toString();
                    if (messageText != null) {
                        logText = messageText;
                    }
                }
                Log.println(2, tag, logText);
            }
        } else {
            String imageUriString = uri.toString();
            Preconditions.checkNotNullExpressionValue(imageUriString, "toString(...)");
            if (StringsKt.startsWith(imageUriString, "content://com.taltato.gallery.provider.MediaContentProvider/image/", false)) {
                String imageString = uri.toString();
                Preconditions.checkNotNullExpressionValue(imageString, "toString(...)");
                Uri imageUri = Uri.parse("content://" + StringsKt.removePrefix(imageString, "content://com.taltato.gallery.provider.MediaContentProvider/image/"));
                contentUri = isMediaStoreUri(imageUri) ? imageUri : null;
                if (LogConfig.debugEnabled) {
                    String tag = TaskUtils.galleryTag("MediaContentProvider");
                    String message = StringFormatter.formatUri(imageUri, "getContentUri, image uri: ");
                    if (message != null) {
                        String messageText = message.toString();
                        if (messageText != null) {
                            logText = messageText;
                        }
                    }
                    Log.println(2, tag, logText);
                }
            } else {
                String videoUriString = uri.toString();
                Preconditions.checkNotNullExpressionValue(videoUriString, "toString(...)");
                if (StringsKt.startsWith(videoUriString, "content://com.taltato.gallery.provider.MediaContentProvider/video/", false)) {
                    String videoString = uri.toString();
                    Preconditions.checkNotNullExpressionValue(videoString, "toString(...)");
                    Uri videoUri = Uri.parse("content://" + StringsKt.removePrefix(videoString, "content://com.taltato.gallery.provider.MediaContentProvider/video/"));
                    // Unwrapping works the same as for images; a nested authority other than
                    // MediaStore's gives null.
                    contentUri = isMediaStoreUri(videoUri) ? videoUri : null;
                    if (LogConfig.debugEnabled) {
                        String tag = TaskUtils.galleryTag("MediaContentProvider");
                        String message = StringFormatter.formatUri(videoUri, "getContentUri, video uri: ");
                        if (message != null) {
                            String messageText = message.toString();
                            if (messageText != null) {
                                logText = messageText;
                            }
                        }
                        Log.println(2, tag, logText);
                    }
                } else {
                    contentUri = null;
                }
            }
        }
        return contentUri;
    }

    private static boolean isMediaStoreUri(Uri uri) {
        // A URI with no authority passes null to equals, which returns false, so it is rejected.
        return MediaStore.AUTHORITY.equals(uri.getAuthority());
    }
}
