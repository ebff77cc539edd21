/*
 * Handles two HDR broadcast actions by setting isHdrEnabledProperty on the activity the
 * application currently holds in currentActivity. Each request must carry a passcode extra whose
 * String hashCode equals a fixed int. A missing or mismatched passcode, a null application
 * instance, or a current activity that is not an EntryActivity ends the call with an error-level
 * log and no change. Actions other than the two HDR ones pass every check and then do nothing.
 */
package com.taltato.gallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.taltato.gallery.activity.BaseActivity;
import com.taltato.gallery.activity.EntryActivity;

import app.collection.TaskUtils;

public final class ExternalCommandReceiver extends BroadcastReceiver {

    /** 外部命令广播接收器 */
    public ExternalCommandReceiver() {
        super();
    }

    /** 收到外部命令广播 */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;
        String action = intent.getAction();
        if (action == null)
            return;
        // 命令广播必须携带 passcode，按哈希值校验
        String passcode = intent.getStringExtra("passcode");
        if (passcode == null) {
            Log.println(6, TaskUtils.galleryTag("ExternalCommandReceiver"), "Passcode required");
            return;
        }
        // The comparison uses String.hashCode of the extra against a fixed int, not the text
        // itself; log priority 6 is Log.ERROR.
        if (passcode.hashCode() != -568079307) {
            Log.println(6, TaskUtils.galleryTag("ExternalCommandReceiver"), "Invalid passcode");
            return;
        }
        GalleryApplication app = GalleryApplication.instance;
        if (app == null) {
            Log.println(6, TaskUtils.galleryTag("ExternalCommandReceiver"), "Application not found");
            return;
        }
        if (action.equals("com.taltato.gallery.action.ENABLE_HDR")) {
            // 仅当前 Activity 为 EntryActivity 时才处理
            EntryActivity activity = null;
            // The shared field is read directly, so when a different activity type is stored
            // there, the request is refused with "Entry activity not found".
            BaseActivity baseActivity = app.currentActivity; // 当前的 activity
            if (baseActivity instanceof EntryActivity) {
                activity = (EntryActivity) baseActivity;
            }
            if (activity == null) {
                Log.println(6, TaskUtils.galleryTag("ExternalCommandReceiver"), "Entry activity not found");
                return;
            }
            activity.setProperty(EntryActivity.isHdrEnabledProperty, true);
        } else if (action.equals("com.taltato.gallery.action.DISABLE_HDR")) {
            // 仅当前 Activity 为 EntryActivity 时才处理
            EntryActivity activity = null;
            // Same lookup as the enable branch; only the value written differs.
            BaseActivity baseActivity = app.currentActivity; // 当前的 activity
            if (baseActivity instanceof EntryActivity) {
                activity = (EntryActivity) baseActivity;
            }
            if (activity == null) {
                Log.println(6, TaskUtils.galleryTag("ExternalCommandReceiver"), "Entry activity not found");
                return;
            }
            activity.setProperty(EntryActivity.isHdrEnabledProperty, false);
        }
    }
}
