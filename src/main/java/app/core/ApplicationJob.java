/*
 * Runnable whose kind picks one of two jobs on the application. Kind 0 recomputes today's date in
 * the current time-zone property and stores it as dateOfTodayProperty. Any other kind asks the
 * media analysis component to start background analysis.
 */
package app.core;

import android.icu.util.Calendar;
import android.icu.util.TimeZone;

import app.protobuf.Preconditions;
import app.collection.CalendarDate;
import app.event.AppPrefs;
import app.media2.AnalysisStateHolder;
import app.property.PropertyKey;
import app.task.ScheduledRunnable;

import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.media.MediaAnalysisManagerImpl;

public final class ApplicationJob implements Runnable {
    public final int kind;
    public final GalleryApplication application;

    public ApplicationJob(GalleryApplication application, int kind) {
        this.kind = kind;
        this.application = application;
    }

    @Override
    public final void run() {
        switch(this.kind) {
           case 0:
              AppPrefs event = GalleryApplication.componentSelectedInChooserEvent;
              Calendar calendar = CalendarDate.cachedCalendar;
              PropertyKey timeZoneKey = GalleryApplication.timeZoneProperty;
              GalleryApplication app = this.application;
              Object timeZone = app.getProperty(timeZoneKey);
              // The time-zone property must already hold a value; a null here fails the check
              // before the date is computed.
              Preconditions.checkExpressionValueIsNotNull(timeZone, "get(...)");
              CalendarDate today = CalendarDate.getDateInZone((TimeZone)timeZone);
              app.setProperty(GalleryApplication.dateOfTodayProperty, today);
              // Re-posting only while app.callbacks is non-empty means the date refresh stops once
              // no activity is started, and ActivityTracker runs app.appLifecycle again on the
              // next first start.
              if (!app.callbacks.isEmpty()) {
                 ScheduledRunnable lifecycle = app.appLifecycle;
                 Preconditions.checkNotNull(lifecycle);
                 // check the date again in one minute while activities are started
                 lifecycle.postIfAbsent(60000L);
              }
              break;
           default:
              ((MediaAnalysisManagerImpl)this.application.getComponent(AnalysisStateHolder.class)).triggerBackgroundAnalysis();
        }

    }
}
