/*
 * A single BroadcastReceiver class whose kind chooses both how the broadcast is handled and what
 * type target is cast to. Kind 0 turns a time-zone change into the application's time-zone
 * property, and kind 1 maps power, screen and battery broadcasts onto PowerManagerImpl properties.
 * Kind 2 forwards media mount and unmount, and kind 3 hands a captured media Uri to
 * MediaStoreMediaSource. Kinds 4 and 5 fire a trigger or queue a task on a network monitor's
 * executor, and any other kind feeds audio capabilities to a ParsedResultSink. Updates for the
 * application and the media source run on the owner's Looper thread.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.icu.util.TimeZone;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Trace;
import android.util.Log;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.dispatch.GalleryActionRunnable;
import app.event.AppPrefs;
import app.base.NetworkStateMonitor;
import androidx.media3.exoplayer.audio.AudioCapabilities;
import app.intent.ParsedResultSink;
import app.storage.StorageListener;
import app.util.StringFormatter;
import app.trigger.TaskTrigger;
import app.util.AppInstanceHelper;

import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.PowerManagerImpl;
import com.taltato.gallery.fragment.DelayedRemoveTask;
import com.taltato.gallery.media.MediaStoreMediaSource;

import java.util.Arrays;

public final class SystemEventReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public SystemEventReceiver(int kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        boolean connected = true;
        String message = "null";
        Object target = this.target;
        switch(this.kind) {
        case 0: {
           String zoneId;
           // A missing intent or time-zone extra falls back to the device's default zone.
           if (intent != null) {
              zoneId = intent.getStringExtra("time-zone");
           } else {
              zoneId = null;
           }

           TimeZone timeZone;
           if (zoneId != null) {
              timeZone = TimeZone.getTimeZone(zoneId);
           } else {
              timeZone = TimeZone.getDefault();
           }

           Object[] args = new Object[2];
           int rawOffset = timeZone.getRawOffset();
           // Dividing by 3.6E06F, the milliseconds in an hour, truncates toward zero; a raw offset
           // of 19800000 ms gives 5 hours and (19800000 - 18000000) / 60000 = 30 minutes, logged
           // as +5:30.
           int hours = (int) (rawOffset / 3.6E06F);
           int minutes = (rawOffset - 3600000 * hours) / 60000;
           args[0] = hours;
           args[1] = minutes;
           String offset = String.format("%+02d:%02d", Arrays.copyOf(args, 2));
           String logTag = LogConfig.TAG;
           AppPrefs event = GalleryApplication.componentSelectedInChooserEvent;
           AppInstanceHelper.ensureStatusInitialized();
           String tag = TaskUtils.galleryTag("Application");
           Log.println(5, tag, "Time zone changed: " + timeZone.getID() + " (" + offset + ")");
           GalleryApplication application = (GalleryApplication)target;
           // On the application's own thread the property is set directly inside a trace section;
           // from any other thread the update is posted to the application's handler as a
           // GalleryActionRunnable.
           if (application.test()) {
              Trace.beginSection("APP PROP_TIME_ZONE changed");
              try {
                 application.setProperty(GalleryApplication.timeZoneProperty, timeZone);
              } finally {
                 Trace.endSection();
              }
           } else {
              GalleryActionRunnable update = new GalleryActionRunnable(1, application, timeZone);
              application.handler.post(update);
           }
           break;
        }
        case 1:
           if (intent != null) {
              String action = intent.getAction();
              String logTag = LogConfig.TAG;
              PowerManagerImpl impl = (PowerManagerImpl)target;
              String componentName = impl.getComponentName();
              // The action is logged only when debug logging is on; a null result from concat
              // falls back to the text null.
              if (LogConfig.debugEnabled) {
                 String tag = TaskUtils.galleryTag(componentName);
                 String text = StringFormatter.concat("onReceive, action: ", action);
                 if (text != null) {
                    message = text;
                 }

                 Log.println(2, tag, message);
              }

              if (action != null) {
                 switch(action) {
                 case "android.intent.action.SCREEN_OFF":
                    impl.updatePowerState(Boolean.FALSE);
                    break;
                 case "android.intent.action.ACTION_POWER_DISCONNECTED":
                    DeviceStateSource.FLAGS.getClass();
                    impl.setProperty(DeviceStateKeys.isPowerConnected, Boolean.FALSE);
                    break;
                 case "android.intent.action.BATTERY_CHANGED": {
                    // Missing extras read as 0: status 5 sets isBatteryFull, status 2 sets
                    // isCharging, and any non-zero plugged value counts as connected.
                    int status = intent.getIntExtra("status", 0);
                    int plugged = intent.getIntExtra("plugged", 0);
                    int level = intent.getIntExtra("level", 0);
                    int scale = intent.getIntExtra("scale", 0);
                    DeviceStateSource.FLAGS.getClass();
                    impl.setProperty(DeviceStateKeys.isBatteryFull, status == 5);
                    impl.setProperty(DeviceStateKeys.isCharging, status == 2);
                    impl.setProperty(DeviceStateKeys.isPowerConnected, plugged == 0 ? false : connected);
                    // Level is scaled to a fraction clamped to 0..1, so level 45 with scale 100
                    // gives 0.45; a zero or negative scale yields NaN instead of dividing.
                    impl.setProperty(DeviceStateKeys.batteryLevel, scale > 0 ? Math.max(0.0F, Math.min(1.0F, (float)level / scale)) : Float.NaN);
                    break;
                 }
                 case "android.intent.action.SCREEN_ON":
                    impl.updatePowerState(Boolean.TRUE);
                    break;
                 case "android.intent.action.ACTION_POWER_CONNECTED":
                    DeviceStateSource.FLAGS.getClass();
                    impl.setProperty(DeviceStateKeys.isPowerConnected, Boolean.TRUE);
                    break;
                 case "android.os.action.POWER_SAVE_MODE_CHANGED": {
                    PowerManager powerManager = impl.powerManager;
                    // Without a PowerManager the power-save property is left unchanged.
                    if (powerManager == null) {
                       break;
                    }

                    DeviceStateSource.FLAGS.getClass();
                    impl.setProperty(DeviceStateKeys.isPowerSaveMode, powerManager.isPowerSaveMode());
                    break;
                 }
                 default:
                    break;
                 }
              }
           }
           break;
        case 2: {
           String action = intent.getAction();
           boolean mounted = "android.intent.action.MEDIA_MOUNTED".equals(action);
           StorageListener listener = (StorageListener)target;
           // Any action other than mount or unmount is ignored.
           if (mounted) {
              listener.onMediaMounted();
           } else if ("android.intent.action.MEDIA_UNMOUNTED".equals(action)) {
              listener.onMediaUnmounted();
           }
           break;
        }
        case 3:
           if (intent != null) {
              Uri data = intent.getData();
              if (data != null) {
                 MediaStoreMediaSource source = (MediaStoreMediaSource)target;
                 // On the source's Looper thread the Uri is handled at once; elsewhere it is
                 // posted to the front of the handler's queue so it runs before other pending
                 // work.
                 if (source.looper.isCurrentThread()) {
                    MediaStoreMediaSource.handleNewMediaCaptured(source, data);
                 } else {
                    source.handler.postAtFrontOfQueue(new GalleryActionRunnable(20, source, data));
                 }
              }
           }
           break;
        case 4:
           ((TaskTrigger)target).fire();
           break;
        case 5:
           ((NetworkStateMonitor)target).executor.execute(new DelayedRemoveTask(6, this, context));
           break;
        default:
           // Sticky broadcasts replayed at registration are skipped, so the sink sees only later
           // changes; each one is turned into audio capabilities using the sink's mode and tag.
           if (!this.isInitialStickyBroadcast()) {
              ParsedResultSink sink = (ParsedResultSink)target;
              sink.accept(AudioCapabilities.getCapabilities(context, sink.mode, sink.tag));
           }
        }

    }
}
