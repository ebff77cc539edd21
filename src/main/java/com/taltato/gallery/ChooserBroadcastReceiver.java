/*
 * Turns the system chooser's report of the picked target into an application event. The request
 * code and chosen component are read from the broadcast extras, wrapped in a ComponentKey and
 * raised as componentSelectedInChooserEvent on the application's event bus.
 */
package com.taltato.gallery;

import app.core.ComponentKey;

import app.event.AppPrefs;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.collection.LogConfig;
import app.collection.TaskUtils;

public final class ChooserBroadcastReceiver extends BroadcastReceiver {

    /** 对话框选择器组件类名的广播接收器 */
    public ChooserBroadcastReceiver() {
        super();
    }

    /** 收到对话框选择器组件类名的广播 */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;
        Bundle extras = intent.getExtras();
        if (extras == null)
            return;
        // getInt yields 0 when the extra is absent, so a broadcast without a code still reaches
        // subscribers with code 0.
        int requestCode = extras.getInt("request_code");
        // 获取组件类名
        ComponentName component = extras.getParcelable("android.intent.extra.CHOSEN_COMPONENT", ComponentName.class);
        if (component == null)
            return;
        AppPrefs event = GalleryApplication.componentSelectedInChooserEvent;
        GalleryApplication app = GalleryApplication.instance;
        // While the static instance is null, the selection is dropped without any log.
        if (app == null)
            return;
        if (LogConfig.debugEnabled) {
            Log.println(2, TaskUtils.galleryTag("Application"), "notifyComponentSelectedInChooser, component: " + component);
        }
        ComponentKey key = new ComponentKey(requestCode, component);
        app.eventBus.raise(event, key);
    }
}
