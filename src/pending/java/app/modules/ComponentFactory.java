/*
 * Turns an options argument into a new component. create casts the argument to the type its branch
 * needs and returns the component it builds. Kinds 1 to 4 and the default branch first wrap the
 * application context and the cast argument in a helper, which the component's constructor takes
 * as its third argument. Kind 0 builds no helper: it sets up EventRuntime and then creates a
 * FilterSettingImpl.
 */
package app.modules;

import app.util.TaskOptions;
import app.util.TaskOptionsHelper;
import app.util.TaskComponent;

import app.protobuf.DetectorOptions;
import app.protobuf.BatchEventSender;
import app.protobuf.DetectorComponent;

import app.model.ModelComponent;
import app.model.ModelOptions;
import app.model.ModelHelper;

import app.loader.LoaderOptions;
import app.loader.LoaderHelper;
import app.api.LoaderComponent;

import android.content.Context;

import com.google.android.gms.internal.mlkit_vision_internal_vkp.B0_2;
import com.google.android.gms.internal.mlkit_vision_internal_vkp.D0_2;
import com.google.android.gms.internal.mlkit_vision_internal_vkp.F0_2;

import java.util.ArrayList;

import app.core.KeyedFactory;
import app.encoding.PayloadFormat;
import app.runtime.EventRuntime;
import app.transport.EventPolicy;
import mlkit.runtime.MlKitContext;
import mlkit.runtime.InstanceIdProvider;
import mlkit.runtime.ModuleHelper;

/**
 * Builds one component per call; Kind picks the branch and fixes which type the argument must be
 * cast to, so a mismatched argument fails with ClassCastException.
 */
public final class ComponentFactory extends KeyedFactory {

    /**
     * Final and set once in the constructor, so a given factory builds the same component type on
     * every create call; a different type needs a different factory.
     */
    public final int Kind;

    /**
     * No range check happens here; an out-of-range num only matters when create runs, which then
     * needs a B0_2 argument.
     */
    public ComponentFactory(int num) {
        // The superclass is always given 3, whatever Kind is.
        super(3);
        this.Kind = num;
    }

    /**
     * Each call constructs a fresh helper and component and keeps neither, so a caller that wants
     * one shared component must hold on to the returned object.
     */
    @Override
    public final Object create(Object obj) {
        Object component;
        // Kind values 0 to 4 have their own branches; every other value, negative ones included,
        // falls to the default branch.
        int i = this.Kind;
        switch (i) {
            case 0:
                MediaRecord mediaRecord = (MediaRecord) obj;
                // Reading a component class's static field, as every branch does, runs that
                // class's static initialization first if it has not yet run, before the component
                // is built.
                Object filterLock = FilterSettingImpl.lock;
                MlKitContext mlKitContext = MlKitContext.getInstance();
                Context appContext = MlKitContext.getInstance().getApplicationContext();
                ArrayList arrayList = new ArrayList();
                ModuleHelper moduleHelper = new ModuleHelper(1);
                EventPolicy eventPolicy = EventPolicy.INSTANCE;
                // EventRuntime is initialized with the application context before getInstance is
                // called on it.
                EventRuntime.initialize(appContext);
                EventRuntime eventRuntime = EventRuntime.getInstance();
                // initialize and createFactory run on every kind 0 call; this code keeps no flag
                // to skip them after the first.
                eventRuntime.createFactory(eventPolicy);
                // The result of this contains check is discarded.
                EventPolicy.supportedFormats.contains(new PayloadFormat("json"));
                arrayList.add(moduleHelper);
                // Each component gets the application context and the InstanceIdProvider
                // registered in the shared MlKitContext.
                component = new FilterSettingImpl(mlKitContext.getApplicationContext(), (InstanceIdProvider) mlKitContext.get(InstanceIdProvider.class));
                break;
            case 1:
                TaskOptions taskOptions = (TaskOptions) obj;
                Object taskLock = TaskComponent.lock;

                MlKitContext taskMlKitContext = MlKitContext.getInstance();
                Context taskContext = MlKitContext.getInstance().getApplicationContext();
                TaskOptionsHelper taskOptionsHelper = new TaskOptionsHelper(taskContext, taskOptions);
                component = new TaskComponent(taskMlKitContext.getApplicationContext(), (InstanceIdProvider) taskMlKitContext.get(InstanceIdProvider.class), taskOptionsHelper);
                break;
            case 2:
                DetectorOptions detectorOptions = (DetectorOptions) obj;
                Object detectorLock = DetectorComponent.lock;

                MlKitContext detectorMlKitContext = MlKitContext.getInstance();
                Context detectorContext = MlKitContext.getInstance().getApplicationContext();
                // The local variable has the same name as its class, so inside this case that name
                // in an expression refers to the variable, not the type.
                BatchEventSender BatchEventSender = new BatchEventSender(detectorContext, detectorOptions, 0);
                component = new DetectorComponent(detectorMlKitContext.getApplicationContext(), (InstanceIdProvider) detectorMlKitContext.get(InstanceIdProvider.class), BatchEventSender);
                break;
            case 3:
                ModelOptions modelOptions = (ModelOptions) obj;
                Object modelLock = ModelComponent.lock;

                MlKitContext modelMlKitContext = MlKitContext.getInstance();
                Context modelContext = MlKitContext.getInstance().getApplicationContext();
                ModelHelper modelHelper = new ModelHelper(modelContext, modelOptions, 0);
                component = new ModelComponent(modelMlKitContext.getApplicationContext(), (InstanceIdProvider) modelMlKitContext.get(InstanceIdProvider.class), modelHelper);
                break;
            case 4:
                LoaderOptions loaderOptions = (LoaderOptions) obj;
                Object loaderLock = LoaderComponent.lock;

                MlKitContext loaderMlKitContext = MlKitContext.getInstance();
                Context loaderContext = MlKitContext.getInstance().getApplicationContext();
                LoaderHelper loaderHelper = new LoaderHelper(loaderContext, loaderOptions, 0);
                component = new LoaderComponent(loaderMlKitContext.getApplicationContext(), (InstanceIdProvider) loaderMlKitContext.get(InstanceIdProvider.class), loaderHelper);
                break;
            default:
                // Any Kind outside 0 to 4 expects a B0_2 argument, whose field a is also handed to
                // F0_2.
                B0_2 mediaOperationCallback = (B0_2) obj;
                Object mediaLock = F0_2.i;

                MlKitContext mediaMlKitContext = MlKitContext.getInstance();
                Context mediaContext = MlKitContext.getInstance().getApplicationContext();
                D0_2 mediaHelper = new D0_2(mediaContext, mediaOperationCallback);
                // A null argument gets through the cast but throws NullPointerException here, when
                // its field a is read.
                component = new F0_2(mediaMlKitContext.getApplicationContext(), (InstanceIdProvider) mediaMlKitContext.get(InstanceIdProvider.class), mediaHelper, mediaOperationCallback.a);
                break;
        }
        // Every branch, default included, assigns component from a new expression, so this never
        // returns null.
        return component;
    }
}
