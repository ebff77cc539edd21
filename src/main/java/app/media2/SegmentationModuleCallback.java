/*
 * Callback for the image segmentation processor whose kind selects how the single argument is
 * handled. Kind 0 binds the owner's network-connected property into the processor and records its
 * current value. Kind 2 hands a module install response to a scheduled GalleryActionRunnable. Kind
 * 1 and all other kinds read module availability, log it, and schedule a SegmentationTask2 with
 * kind 2 when modules are available or kind 3 when not. Kind 1 and the default differ only in the
 * log text.
 */
package app.media2;

import android.util.Log;

import app.collection.CloseableCollection;
import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.core.BaseComponent;
import app.dispatch.GalleryActionRunnable;
import app.entry.callbacks.CallbackDispatcher;
import app.property.PropertyOwner;
import app.network.NetworkManager;

import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstallResponse;
import app.property.PropertyKey;

public final class SegmentationModuleCallback implements kotlin.jvm.functions.Function1 {

	/**
	 * Any value other than 0, 1 or 2 takes the default branch.
	 */
	public final int kind;
	/**
	 * Shared with every task this callback schedules.
	 */
	public final SegmentationProcessor processor;

	public SegmentationModuleCallback(SegmentationProcessor processor, int kind) {
		this.kind = kind;
		this.processor = processor;
	}

	@Override
	public final Object invoke(Object obj) {
		switch (this.kind) {
			case 0:
				{
					SegmentationProcessor processor = this.processor;
					PropertyOwner owner = (PropertyOwner) obj;
					CloseableCollection resources = processor.resources;
					PropertyKey networkConnectedKey = NetworkManager.PROP_IS_NETWORK_CONNECTED;
					CallbackDispatcher listener = new CallbackDispatcher(6, processor);
					BaseComponent component = (BaseComponent) owner;
					// The binding returned here is kept in the processor's resource collection
					// together with its listener.
					resources.track(component.bindProperty(networkConnectedKey, listener));
					// Reads the value right after binding, so networkConnected is set without
					// waiting for a change.
					processor.networkConnected = (Boolean) component.getProperty(networkConnectedKey);
					return kotlin.Unit.INSTANCE;
				}
			case 1:
				{
					boolean installed = ((ModuleAvailabilityResponse) obj).areModulesAvailable();
					SegmentationProcessor processor = this.processor;
					if (installed) {
						String tagPrefix = LogConfig.tagPrefix;
						Log.println(3, TaskUtils.buildTag("MLKitImageSegmentationProcessor"), "initialize, module is installed");
						// Follow-up runs on the scheduler rather than inside this callback.
						MediaInfoHelper.getScheduler().submit(new SegmentationTask2(processor, 2));
					} else {
						String tagPrefix = LogConfig.tagPrefix;
						Log.println(5, TaskUtils.buildTag("MLKitImageSegmentationProcessor"),
								"initialize, module is not installed yet");
						MediaInfoHelper.getScheduler().submit(new SegmentationTask2(processor, 3));
					}
					return kotlin.Unit.INSTANCE;
				}
			case 2:
				{
					ModuleInstallResponse imageSegmentationRequest = (ModuleInstallResponse) obj;
					// The response is handled on the scheduler, not on the thread that delivered
					// it.
					MediaInfoHelper.getScheduler().submit(new GalleryActionRunnable(12, processor, imageSegmentationRequest));
					return kotlin.Unit.INSTANCE;
				}
			default:
				{
					boolean installed = ((ModuleAvailabilityResponse) obj).areModulesAvailable();
					SegmentationProcessor processor = this.processor;
					if (installed) {
						String tagPrefix = LogConfig.tagPrefix;
						Log.println(3, TaskUtils.buildTag("MLKitImageSegmentationProcessor"), "checkModule, module is installed");
						MediaInfoHelper.getScheduler().submit(new SegmentationTask2(processor, 2));
					} else {
						String tagPrefix = LogConfig.tagPrefix;
						Log.println(5, TaskUtils.buildTag("MLKitImageSegmentationProcessor"),
								"checkModule, module is not installed yet");
						MediaInfoHelper.getScheduler().submit(new SegmentationTask2(processor, 3));
					}
					return kotlin.Unit.INSTANCE;
				}
		}
	}
}
