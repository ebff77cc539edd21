/*
 * Serves as one Function1 callback for the ML Kit scene analyzer, with a mode code fixed at
 * construction selecting both the handler and the argument's type. Mode 0 merges a finished task's
 * detected labels into the analyzer's per-index tables. Mode 1 subscribes to the network manager's
 * connectivity property, mode 2 acts on a module availability result, and any other mode finishes
 * a module install event. Every path returns Unit.
 */
package app.media2;

import android.util.Log;
import android.util.SparseArray;

import app.collection.TaskUtils;
import app.core.BaseComponent;
import kotlin.jvm.functions.Function1;
import app.network.NetworkManager;
import app.protobuf.Preconditions;
import app.labeling.DetectedLabel;
import kotlin.Unit;
import app.modules.ModuleAvailability;
import app.modules.ModuleInstallEvent;
import app.observers.PropertyObserver;
import app.property.PropertyKey;
import androidx.collection.MutableIntIntMap;
import app.task.Task;

import com.taltato.gallery.media.MLKitMediaContentSceneAnalyzer;

import java.util.List;

public final class AnalyzerTaskHandler implements Function1 {
    public final int mode;
    public final MLKitMediaContentSceneAnalyzer analyzer;

    public AnalyzerTaskHandler(MLKitMediaContentSceneAnalyzer mLKitMediaContentSceneAnalyzer, int mode) {
        this.mode = mode;
        this.analyzer = mLKitMediaContentSceneAnalyzer;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        MLKitMediaContentSceneAnalyzer mLKitMediaContentSceneAnalyzer = this.analyzer;
        switch (this.mode) {
            case 0:
                Task task = (Task) obj;
                Preconditions.checkNotNullParameter(task, "task");
                List list = (List) task.getResult();
                // A task with a null result list leaves both tables unchanged.
                if (list != null) {
                    for (DetectedLabel detectedLabel : (List<DetectedLabel>) list) {
                        int i = detectedLabel.index;
                        // properties keeps the highest-confidence label seen for each index, and
                        // lock counts how often that index appeared. For example, labels at index
                        // 3 with confidence 0.4 and then 0.7 leave the 0.7 label and a count of 2.
                        DetectedLabel bestLabel = (DetectedLabel) mLKitMediaContentSceneAnalyzer.properties.get(i);
                        SparseArray sparseArray = mLKitMediaContentSceneAnalyzer.properties;
                        MutableIntIntMap sparseIntMap = mLKitMediaContentSceneAnalyzer.lock;
                        if (bestLabel != null) {
                            // The comparison is strict, so an equal confidence keeps the earlier
                            // label while the count still rises.
                            if (bestLabel.confidence < detectedLabel.confidence) {
                                sparseArray.set(i, detectedLabel);
                            }
                            sparseIntMap.put(i, sparseIntMap.get(i) + 1);
                        } else {
                            sparseArray.set(i, detectedLabel);
                            sparseIntMap.put(i, 1);
                        }
                    }
                }
                break;
            case 1:
                NetworkManager viewModelHost = (NetworkManager) obj;
                Preconditions.checkNotNullParameter(viewModelHost, "it");
                PropertyKey propertyKey = NetworkManager.PROP_IS_NETWORK_CONNECTED;
                // The observer is built with code 7 and the analyzer, and it is registered on the
                // connectivity property of the host passed in.
                PropertyObserver observer = new PropertyObserver(7, mLKitMediaContentSceneAnalyzer);
                ((BaseComponent) viewModelHost).observeProperty(propertyKey, observer);
                break;
            case 2:
                ModuleAvailability moduleAvailability = (ModuleAvailability) obj;
                if (moduleAvailability.available) {
                    Log.println(3, TaskUtils.galleryTag(mLKitMediaContentSceneAnalyzer.getComponentName()), "initializeLabeler, module is installed");
                    // onModuleInstalled gets false on this path, whereas the install-event path
                    // passes true.
                    mLKitMediaContentSceneAnalyzer.onModuleInstalled(false);
                } else {
                    Log.println(5, TaskUtils.galleryTag(mLKitMediaContentSceneAnalyzer.getComponentName()), "initializeLabeler, module is not installed yet");
                    mLKitMediaContentSceneAnalyzer.installModule();
                }
                // IS_READY becomes true on both branches, so readiness does not wait for the
                // install started above.
                mLKitMediaContentSceneAnalyzer.setProperty(MediaAnalyzerEvents.IS_READY, Boolean.TRUE);
                break;
            default:
                ModuleInstallEvent moduleInstallEvent = (ModuleInstallEvent) obj;
                // installingModule is cleared before onModuleInstalled runs. A second install
                // event, or a later install failure in AnalyzerFailureListener, then finds the
                // flag false and does nothing.
                if (mLKitMediaContentSceneAnalyzer.installingModule) {
                    mLKitMediaContentSceneAnalyzer.installingModule = false;
                    mLKitMediaContentSceneAnalyzer.onModuleInstalled(true);
                }
                break;
        }
        return unit;
    }
}
