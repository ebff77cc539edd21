/*
 * Base fragment that gets its view model from the activity's ViewModelStore under a per-fragment
 * key and ties the binding to the fragment lifecycle. onCreate restores the key from saved state
 * or makes a new one, creates the view model under that key and passes it to bindViewModel.
 * onSaveInstanceState stores the key, so a re-created fragment gets the same instance back.
 * onStart registers an activation with an ActivatableViewModel and onStop closes it. onDetach
 * drops the view model and closes bindingScope.
 */
package com.taltato.gallery.fragment;

import app.protobuf.Preconditions;
import app.collection.CloseableCollection;
import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.core.NoOpCloseable;
import app.gallery.filter.ActivationHandle;
import app.property.ChainedPropertyRef;
import kotlin.jvm.internal.Reflection;
import app.util.StringFormatter;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.taltato.gallery.lifecycle.ActivatableViewModel;
import com.taltato.gallery.lifecycle.ViewModel;

import java.io.Closeable;
import java.util.ArrayList;

public abstract class ViewModelFragment<TViewModel extends ViewModel>
        extends Fragment {
    /**
     * Closed in onDetach and then replaced, so each bind period gets a fresh collection.
     */
    public CloseableCollection bindingScope;
    /**
     * Non-null between onStart and onStop when the view model is activatable; it also guards
     * against a second activation.
     */
    public Closeable activation;
    public String viewModelKey;
    public TViewModel viewModel;
    public final Class viewModelClass;
    public static final ChainedPropertyRef logger = new ChainedPropertyRef(Fragment.recycledViewPool);

    /**
     * Binds this fragment to its view-model; subclasses subscribe to it and call this first.
     */
    public void bindViewModel(TViewModel viewModel) {
        Preconditions.verifyAccess(this);
        this.viewModel = viewModel;
    }

    /**
     * Uses the activity's store, not the fragment's. The view model therefore outlives this
     * fragment and is shared with any fragment of the activity that asks with the same key and
     * class.
     */
    public TViewModel createViewModel() {
        FragmentActivity activity = this.requireActivity();
        ViewModelStore store = activity.getViewModelStore();
        ViewModelProvider.Factory factory = activity.getDefaultViewModelProviderFactory();
        CreationExtras creationExtras = activity.getDefaultViewModelCreationExtras();
        ViewModelProvider modelParts = new ViewModelProvider(store, factory, creationExtras);
        String key = this.viewModelKey;
        Class clazz = this.viewModelClass;
        return (TViewModel)modelParts.get(key, Reflection.getOrCreateKotlinClass(clazz));
    }

    /**
     * Throws before onCreate has bound a view model and after onDetach has dropped it.
     */
    public final TViewModel requireViewModel() {
        TViewModel tViewModel = this.viewModel;
        if (tViewModel != null) {
            return tViewModel;
        }
        throw new IllegalStateException("View-model is not bound yet.");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String savedKey = bundle != null ? bundle.getString("view_model_key") : null;
        // A missing or empty saved key is replaced by a new one, such as vm-<simple class
        // name>-52000 for an uptime of 52000 ms. The constructor's empty key never survives
        // onCreate.
        this.viewModelKey = savedKey == null || savedKey.length() == 0
                ? "vm-" + getClass().getSimpleName() + "-" + SystemClock.uptimeMillis() : savedKey;
        Preconditions.verifyAccess(this);
        // The key is set before this early return, so an already bound fragment still saves a key.
        if (this.viewModel != null) return;
        String logTag = this.getLogTag();
        if (LogConfig.debugEnabled) {
            Log.println(Log.VERBOSE, TaskUtils.galleryTag(logTag), "bindToViewModel");
        }
        TViewModel model = this.createViewModel();
        this.viewModel = model;
        // The field is set before bindViewModel, so subclass overrides can already read it.
        this.bindViewModel(model);
    }

    @Override
    public void onDetach() {
        Preconditions.verifyAccess(this);
        if (this.viewModel != null) {
            CloseableCollection closeableCollection = this.bindingScope;
            String logTag = this.getLogTag();
            if (LogConfig.debugEnabled) {
                Log.println(Log.VERBOSE, TaskUtils.galleryTag(logTag), "unbindFromViewModel");
            }
            this.viewModel = null;
            // The view model is cleared before the scope closes. A new scope is made only if
            // closing did not already install another one.
            closeableCollection.close();
            if (this.bindingScope == closeableCollection) {
                this.bindingScope = new CloseableCollection();
            }
        }
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewModel tViewModel = this.viewModel;
        // A cleared view model cannot be used, so resuming with one fails fast with its class name
        // in the message.
        if (tViewModel != null && tViewModel.isCleared) {
            Class<?> clazz = tViewModel.getClass();
            throw new IllegalStateException(StringFormatter.concat("View-model ", clazz.getSimpleName(), " was cleared unexpectedly."));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("view_model_key", this.viewModelKey);
    }

    @Override
    public void onStart() {
        super.onStart();
        Preconditions.verifyAccess(this);
        // Returning early when an activation exists keeps one fragment from adding two handles for
        // the same start.
        if (this.activation != null) return;
        ViewModel tViewModel = this.viewModel;
        Closeable closeable = null;
        ActivatableViewModel act;
        if (tViewModel instanceof ActivatableViewModel) {
            act = (ActivatableViewModel) tViewModel;
        } else {
            act = null;
        }
        if (act != null) {
            Preconditions.verifyAccess(act);
            if (act.isCleared) {
                Log.println(Log.ERROR, TaskUtils.galleryTag(act.getLogTag()), "activate, view-model has been cleared");
                // A cleared view model gets a no-op handle, so onStop still has something to
                // close.
                closeable = NoOpCloseable.INSTANCE;
            } else {
                ActivationHandle activationHandle = new ActivationHandle(act);
                if (act.activations == null) {
                    // The list is created on the first activation of this view model.
                    act.activations = new ArrayList<>();
                }
                ArrayList list = act.activations;
                list.add(activationHandle);
                // The first activation switches the view-model to active.
                if (act.activations.size() == 1) {
                    act.onActivate();
                    Boolean oldValue = Boolean.FALSE;
                    // After the add the list holds one handle, so the dispatched change is from
                    // false to true.
                    Boolean newValue = !act.activations.isEmpty();
                    act.dispatchPropertySet(ActivatableViewModel.IS_ACTIVATED, oldValue, newValue);
                }
                closeable = activationHandle;
            }
        }
        this.activation = closeable;
    }

    @Override
    public void onStop() {
        try {
            Preconditions.verifyAccess(this);
            Closeable closeable = this.activation;
            if (closeable != null) {
                closeable.close();
            }
            this.activation = null;
            super.onStop();
        } catch (Throwable throwable) {
            // close may throw a checked IOException, which rethrow passes on unchanged. In that
            // case activation keeps its value and super.onStop is not reached.
            throw rethrow(throwable);
        }
    }

    public ViewModelFragment(final Class value) {
        this.viewModelClass = value;
        this.bindingScope = new CloseableCollection();
        this.viewModelKey = "";
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
