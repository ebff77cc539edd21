/*
 * Bound service that logs each bind request under a gallery log tag and returns the same plain
 * Binder instance, created with the service, to every client that binds.
 */
package com.taltato.gallery.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import app.collection.LogConfig;
import app.collection.TaskUtils;

public final class CameraProcessingService extends Service {
    public final Binder binder = new Binder();

    @Override
    public final IBinder onBind(Intent intent) {
        String prefix = LogConfig.tagPrefix;
        Log.d(TaskUtils.galleryTag("CameraProcessingService"), "onBind");
        return binder;
    }
}
