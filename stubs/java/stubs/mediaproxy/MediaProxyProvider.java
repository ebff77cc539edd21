/*
 * Stand-in for the media proxy app (package and authority com.taltato.gallery.media.proxy), a
 * separate app with media-management rights that the gallery goes through when it is installed:
 *  - content://com.taltato.gallery.media.proxy/files[/<volume>]/<id>: query, update, delete and
 *    openFile of the media store item <id> (forwarded to the "media" provider);
 *  - content://com.taltato.gallery.media.proxy/volume/<volume> (or /files): insert into the
 *    volume's Files collection; the answer is the media store URI of the new item;
 *  - call("mkdirs" {input_file_path}), call("rename" {input_file_path, output_file_path}) and
 *    call("set_last_modified_time" {input_file_path, timestamp}) do that file work and answer
 *    {result: boolean}; the media store learns of renamed and re-dated files at once, as the
 *    system's file layer tells it.
 * Registered by the run command and the tests, after the media store stand-in, with
 *     shadowOf(packageManager).installPackage(MediaProxyProvider.packageInfo());
 *     Robolectric.buildContentProvider(MediaProxyProvider.class).create(MediaProxyProvider.providerInfo());
 * (installing the package makes the gallery's package-manager check find it; without it the
 * gallery uses the media store directly).
 */
package stubs.mediaproxy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import stubs.mediastore.MediaStoreProvider;

public class MediaProxyProvider extends ContentProvider {
    public static final String AUTHORITY = "com.taltato.gallery.media.proxy";
    public static final String PACKAGE_NAME = "com.taltato.gallery.media.proxy";
    /** From this version on the proxy takes volume names in its URIs (the gallery checks it). */
    public static final long VERSION_CODE = 100004L;

    public MediaProxyProvider() {
    }

    /** The proxy app's package, with its provider, for ShadowPackageManager.installPackage. */
    public static PackageInfo packageInfo() {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE_NAME;
        info.versionName = "1.0.4";
        info.setLongVersionCode(VERSION_CODE);
        ApplicationInfo application = new ApplicationInfo();
        application.packageName = PACKAGE_NAME;
        application.enabled = true;
        info.applicationInfo = application;
        info.providers = new ProviderInfo[]{providerInfo()};
        return info;
    }

    public static ProviderInfo providerInfo() {
        ProviderInfo provider = new ProviderInfo();
        provider.authority = AUTHORITY;
        provider.packageName = PACKAGE_NAME;
        provider.name = MediaProxyProvider.class.getName();
        provider.exported = true;
        provider.enabled = true;
        ApplicationInfo application = new ApplicationInfo();
        application.packageName = PACKAGE_NAME;
        provider.applicationInfo = application;
        return provider;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** content://media/<volume>/file[/<id>] for a proxy files or volume URI. */
    private static Uri toMediaUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (!AUTHORITY.equals(uri.getAuthority()) || segments.isEmpty()) {
            throw new IllegalArgumentException("Unsupported proxy URI: " + uri);
        }
        String kind = segments.get(0);
        if (!"files".equals(kind) && !"volume".equals(kind)) {
            throw new IllegalArgumentException("Unsupported proxy URI: " + uri);
        }
        String volume = "external";
        Long id = null;
        for (int i = 1; i < segments.size(); i++) {
            String segment = segments.get(i);
            if (isNumber(segment)) {
                id = Long.parseLong(segment);
            } else {
                volume = segment;
            }
        }
        return id != null ? MediaStore.Files.getContentUri(volume, id) : MediaStore.Files.getContentUri(volume);
    }

    private static boolean isNumber(String segment) {
        if (segment.isEmpty()) {
            return false;
        }
        for (int i = 0; i < segment.length(); i++) {
            if (!Character.isDigit(segment.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal signal) {
        return getContext().getContentResolver().query(toMediaUri(uri), projection, queryArgs, signal);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return getContext().getContentResolver().query(toMediaUri(uri), projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return getContext().getContentResolver().getType(toMediaUri(uri));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = values != null ? new ContentValues(values) : new ContentValues();
        // Items the proxy creates belong to it, as for any app that inserts.
        row.put("owner_package_name", PACKAGE_NAME);
        return getContext().getContentResolver().insert(toMediaUri(uri), row);
    }

    @Override
    public int update(Uri uri, ContentValues values, Bundle extras) {
        return getContext().getContentResolver().update(toMediaUri(uri), values, extras);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return getContext().getContentResolver().update(toMediaUri(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, Bundle extras) {
        return getContext().getContentResolver().delete(toMediaUri(uri), extras);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return getContext().getContentResolver().delete(toMediaUri(uri), selection, selectionArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return getContext().getContentResolver().openFileDescriptor(toMediaUri(uri), mode);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        String input = extras != null ? extras.getString("input_file_path") : null;
        if (input == null) {
            result.putBoolean("result", false);
            return result;
        }
        File file = new File(input);
        boolean done;
        switch (method) {
            case "mkdirs":
                done = file.isDirectory() || file.mkdirs();
                break;
            case "rename": {
                String output = extras.getString("output_file_path");
                File target = output != null ? new File(output) : null;
                done = false;
                if (target != null && file.exists() && !target.exists()) {
                    File parent = target.getParentFile();
                    if (parent != null && !parent.isDirectory()) {
                        parent.mkdirs();
                    }
                    done = file.renameTo(target);
                }
                if (done) {
                    MediaStoreProvider.fileRenamed(file.getAbsolutePath(), target.getAbsolutePath());
                }
                break;
            }
            case "set_last_modified_time": {
                long timestamp = extras.getLong("timestamp", -1L);
                // Seconds (as the media store keeps dates) or milliseconds (as File does).
                if (timestamp > 0 && timestamp < 100_000_000_000L) {
                    timestamp *= 1000L;
                }
                done = timestamp > 0 && file.exists() && file.setLastModified(timestamp);
                if (done) {
                    MediaStoreProvider.scanFile(file.getAbsolutePath());
                }
                break;
            }
            default:
                return super.call(method, arg, extras);
        }
        result.putBoolean("result", done);
        return result;
    }
}
