package com.taltato.gallery.media;

import app.core.BaseComponent;
import app.core.DeviceStateKeys;
import app.gallery.filter.TaskResultHandler;
import app.media2.AnalysisKeys;
import app.media2.AnalysisMode;
import app.media2.MediaChangeCallback;
import app.media2.MediaSourceConstants;
import app.media2.PrioritizedMediaMap;
import app.property.PropertyKey;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

/**
 * Initializer of the analysis manager's lazy components, chosen by kind. Kind 0 runs on the media
 * manager: it follows media added, removed and updated, and queues the media already known in
 * every analysis mode. Kind 1 runs on the power manager: it follows the device states that
 * background analysis depends on, and reacts to their changes through the Function4 side.
 */
public final class LazyComponentCallback implements Function1, Function4 {
    public final MediaAnalysisManagerImpl manager;
    public final int kind;

    public LazyComponentCallback(MediaAnalysisManagerImpl manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object component) {
        MediaAnalysisManagerImpl manager = this.manager;
        if (this.kind == 0) {
            MediaManagerImpl mediaManager = (MediaManagerImpl) component;
            // Subscribing before the sweep of known media means no change raised after this point
            // goes unseen.
            mediaManager.subscribe(MediaSourceConstants.mediaAddedEvent, new MediaChangeCallback(manager, 0));
            mediaManager.subscribe(MediaSourceConstants.mediaRemovedEvent, new MediaChangeCallback(manager, 1));
            mediaManager.subscribe(MediaSourceConstants.mediaUpdatedEvent, new MediaChangeCallback(manager, 2));
            mediaManager.forEachMediaInfo(mediaManager.getAllMediaKeys(), new TaskResultHandler(7, AnalysisMode.ENTRIES, manager));
            // Only a non-empty queue sets the pending flag. Empty queues leave the flag as it was
            // rather than clearing it.
            for (PrioritizedMediaMap queue : manager.mediaQueues) {
                if (!queue.isEmpty()) {
                    manager.setProperty(AnalysisKeys.hasPendingAnalysisKey, true);
                    break;
                }
            }
        } else {
            BaseComponent powerManager = (BaseComponent) component;
            // Binding each of these makes any change in interactivity, power saving, charging,
            // power connection or battery level call the four-argument invoke below.
            PropertyKey[] states = {DeviceStateKeys.isInteractive, DeviceStateKeys.isPowerSaveMode, DeviceStateKeys.isCharging, DeviceStateKeys.isPowerConnected, DeviceStateKeys.batteryLevel};
            for (PropertyKey state : states) {
                powerManager.bindProperty(state, this);
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * A device state changed: a running background analysis stops when the device no longer allows
     * it; otherwise the trigger is scheduled again, fast or standard as the state now allows.
     */
    @Override
    public final Object invoke(Object owner, Object property, Object oldValue, Object newValue) {
        MediaAnalysisManagerImpl manager = this.manager;
        AnalysisMode mode = AnalysisMode.BACKGROUND;
        // One active flag is kept per analysis mode, indexed by the mode's ordinal.
        if (manager.analysisActive[mode.ordinal()]) {
            if (!manager.canPerformBackgroundAnalysis()) {
                manager.stopAnalysis(mode);
            }
        } else {
            // With no analysis running, every state change reschedules the trigger, so the
            // schedule always follows the current state.
            manager.scheduleBackgroundAnalysisTrigger();
        }
        return Unit.INSTANCE;
    }
}
