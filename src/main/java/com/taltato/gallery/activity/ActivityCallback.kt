package com.taltato.gallery.activity

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Lifecycle callbacks that an activity registers on itself before super.onCreate; kind 1 mirrors
 * the activity's started and resumed states into its [BaseActivity.isStartedProperty] and
 * [BaseActivity.isResumedProperty].
 */
class ActivityCallback(val kind: Int, val activity: BaseActivity) : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        if (kind == 1 && activity === this.activity) {
            this.activity.updateProperty(BaseActivity.isStartedProperty, true)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (kind == 1 && activity === this.activity) {
            this.activity.updateProperty(BaseActivity.isResumedProperty, true)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        if (kind == 1 && activity === this.activity) {
            this.activity.updateProperty(BaseActivity.isResumedProperty, false)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (kind == 1 && activity === this.activity) {
            this.activity.updateProperty(BaseActivity.isStartedProperty, false)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // The callbacks are held by the activity itself, so they go with it; nothing to release.
    }
}
