/*
 * Builds the gallery settings screen from the preferences XML and runs the face-group reset flow:
 * a confirmation dialog, then a reset task from the lazily obtained FaceManager, then a progress
 * dialog while that task runs. The running task is kept in a static field, so it outlives this
 * fragment; after recreation, onCreate finds both dialogs by their fragment-manager tags and binds
 * them to the new instance. onCreatePreferences hides the reset option when the manager reports it
 * unsupported and shows the package version name. A link preference opens a URI, and the list is
 * drawn without dividers but with bottom spacing.
 */
package com.taltato.gallery.fragment;

import com.taltato.gallery.R;

import kotlin.Unit;
import app.core.LazyComponent;
import androidx.fragment.app.FragmentManager;
import kotlin.jvm.functions.Function2;
import app.collection.TaskUtils;
import app.media2.ActionResultHandler;
import app.media2.FaceManager;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceManager;
import app.task.CancellationToken;
import app.task.Task;
import app.util.StringFormatter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.LayoutManager;

public final class GallerySettingsFragment extends PreferenceFragmentCompat {

    // Face groups resetting task
    public static Task faceGroupsResetJob;

    // Lazily obtained face manager
    public final LazyComponent faceGroupsViewModel =
            new LazyComponent(FaceManager.class, false, null);

    // The toast to show message
    public Toast toast;

    // The dialog to confirm face groups resetting
    public FaceGroupsResettingConfirmationDialogFragment resettingConfirmationDialog;

    // The dialog to show face groups resetting progress
    public FaceGroupsResettingProgressDialogFragment resettingProgressDialog;

    // Callback for FaceGroupsResettingConfirmationDialogFragment
    @Keep
    public final class FaceGroupsResettingConfirmationListener implements Function2 {

        /** {@inheritDoc} */
        @Override
        public Object invoke(Object dialog, Object confirmed) {
            // Bridges the untyped Function2 contract to the typed overload: it casts both
            // arguments and returns Unit.INSTANCE as a Kotlin lambda would.
            invoke((ConfirmationDialogFragment) dialog, ((Boolean) confirmed).booleanValue());
            return Unit.INSTANCE;
        }

        /**
         * Callbacks are ignored unless they come from the dialog this instance currently tracks,
         * so a dismissal from a stale dialog cannot start a reset; the tracked reference is
         * cleared before anything else, so a given dialog is acted on at most once.
         */
        public void invoke(ConfirmationDialogFragment dialog, boolean confirmed) {
            // check state
            if (resettingConfirmationDialog != dialog)
                return;

            // reset
            resettingConfirmationDialog = null;

            // check confirmation
            if (!confirmed) {
                // Priority 5 is Log.WARN and 6 is Log.ERROR; declining simply ends the flow with
                // nothing started.
                Log.println(5, TaskUtils.buildTag("GallerySettingsFragment"), "onFaceGroupsResettingConfirmed, cancelled");
                return;
            }

            // check state
            Log.println(5, TaskUtils.buildTag("GallerySettingsFragment"), "onFaceGroupsResettingConfirmed, confirmed");
            // The static job is shared by every instance, so a reset started by an earlier
            // instance of this fragment still blocks a second one.
            if (faceGroupsResetJob != null) {
                Log.println(6, TaskUtils.buildTag("GallerySettingsFragment"), "onFaceGroupsResettingConfirmed, face groups are being reset");
                return;
            }

            // start resetting
            Task task = ((FaceManager) faceGroupsViewModel.getValue()).resetFaceGroups(CancellationToken.EMPTY);
            // The continuation is attached to the task before it is published in the static field.
            task.addContinuation(new ActionResultHandler(GallerySettingsFragment.this));
            faceGroupsResetJob = task;
            // A task that has already completed gets no progress dialog.
            if (task.isDone())
                return;

            // get activity
            FragmentActivity activity = getActivity();
            // If the fragment is detached, the reset keeps running but no progress dialog is
            // shown.
            if (activity == null)
                return;

            // get manager
            FragmentManager manager = activity.getSupportFragmentManager();
            if (manager == null)
                return;

            // show dialog
            resettingProgressDialog = new FaceGroupsResettingProgressDialogFragment();
            // This tag is what onCreate searches for to reattach the progress dialog after the
            // fragment is recreated.
            resettingProgressDialog.show(manager, "resetting_face_groups");
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // call super
        super.onCreate(savedInstanceState);

        // get activity
        FragmentActivity activity = getActivity();
        // Without an activity there is no fragment manager, so no dialog restoration is possible.
        if (activity == null)
            return;

        // get manager
        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager == null)
            return;

        // check dialog
        Fragment dialog = manager.findFragmentByTag("confirm_resetting_face_groups");
        // A surviving confirmation dialog still holds a callback bound to the old fragment
        // instance; storing it and giving it a fresh listener lets the identity check in invoke
        // accept its result here.
        FaceGroupsResettingConfirmationDialogFragment confirmationDialog = dialog instanceof FaceGroupsResettingConfirmationDialogFragment ? (FaceGroupsResettingConfirmationDialogFragment)dialog : null;
        if (confirmationDialog != null) {
            Log.println(5, TaskUtils.buildTag("GallerySettingsFragment"), "onCreate, confirming face groups resetting");
            resettingConfirmationDialog = confirmationDialog;
            confirmationDialog.dismissCallback = new FaceGroupsResettingConfirmationListener();

        }

        // restore resetting progress
        Fragment progressDialog = manager.findFragmentByTag("resetting_face_groups");
        FaceGroupsResettingProgressDialogFragment resettingDialog = progressDialog instanceof FaceGroupsResettingProgressDialogFragment ? (FaceGroupsResettingProgressDialogFragment)progressDialog : null;
        // A restored progress dialog is either re-adopted, with another continuation bound to this
        // instance, while the static job is still set, or dismissed silently once the job field is
        // null.
        if (resettingDialog != null) {
            if (faceGroupsResetJob != null) {
                Log.println(5, TaskUtils.buildTag("GallerySettingsFragment"), "onCreate, resetting face groups");
                resettingProgressDialog = resettingDialog;
                Task task = faceGroupsResetJob;
                task.addContinuation(new ActionResultHandler(this));
            } else {
                Log.println(5, TaskUtils.buildTag("GallerySettingsFragment"), "onCreate, face groups has been reset");
                resettingDialog.dismissSilently();
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // open the link of the clicked preference
        String key = preference.getKey();
        // Only the preference whose key matches that string resource is handled here; it launches
        // an ACTION_VIEW intent for the URI read from another resource. Any failure, such as no
        // activity able to open it, is logged, and the click is still reported as handled.
        if (key != null && key.equals(getString(2131887039))) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(getString(2131887043)));
                startActivity(intent);
            } catch (Throwable ex) {
                Log.e(TaskUtils.buildTag("GallerySettingsFragment"), "onPreferenceTreeClick", ex);
            }
            return true;
        }
        // Every other key falls through to the default handling.
        return super.onPreferenceTreeClick(preference);
    }

    /** {@inheritDoc} */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // check state
        if (getPreferenceManager() == null)
            throw new RuntimeException("This should be called after super.onCreate.");
        // The pending-edits note below refers to the manager's inflate call; the root is cast to
        // PreferenceScreen.
        PreferenceManager preferenceManager = getPreferenceManager();
        Context context = requireContext();

        // create preferences
        // The manager inflates the hierarchy, attaches it and applies the pending edits.
        PreferenceGroup inflated = preferenceManager.inflateFromResource(context, R.xml.preferences, null);
        PreferenceScreen root = (PreferenceScreen) inflated;

        // check root key
        Preference preferenceScreen2 = root;
        // A non-null rootKey must name a nested PreferenceScreen; for example, a key naming a
        // category or plain preference throws IllegalArgumentException.
        if (rootKey != null) {
            preferenceScreen2 = root.findPreference(rootKey);
            if (!(preferenceScreen2 instanceof PreferenceScreen)) {
                throw new IllegalArgumentException(StringFormatter.concat("Preference object with key ", rootKey, " is not a PreferenceScreen"));
            }
        }

        // set preference screen
        PreferenceScreen preferenceScreen3 = (PreferenceScreen) preferenceScreen2;
        PreferenceGroup oldScreen = getPreferenceScreen();
        // The screen is replaced only when it differs from the current one.
        if (preferenceScreen3 != oldScreen) {
            setPreferenceScreen(preferenceScreen3);
        }

        // get explore category
        PreferenceGroup preferenceScreen4 = getPreferenceScreen();
        if (preferenceScreen4 != null) {
            // get explore category
            PreferenceCategory explore = (PreferenceCategory) preferenceScreen4.findPreference("explore");
            if (explore != null) {
                // get reset face groups
                Preference preference2 = explore.findPreference("reset_face_groups");
                // When the manager cannot reset face groups, the item is hidden.
                // getPreferenceCount also counts hidden children, so the category is hidden only
                // when the reset item is its sole child; with two children the count stays 2 and
                // the category stays visible.
                if (preference2 != null) {
                    // check whether face groups can be reset
                    if (!((FaceManager) faceGroupsViewModel.getValue()).canResetFaceGroups()) {
                        // hide reset face groups preference
                        if (preference2.isVisible()) {
                            preference2.setVisible(false);
                        }
                        // hide explore category if it has no other preference
                        if (explore.getPreferenceCount() == 1 && explore.isVisible()) {
                            explore.setVisible(false);
                        }
                    } else {
                        // handle click
                        preference2.setOnPreferenceClickListener(clicked -> { new MenuItemClickListener2(1, this).onPreferenceClick(clicked); return true; });
                    }
                }
            }
        }

        // update version
        PreferenceGroup preferenceScreen5 = getPreferenceScreen();
        if (preferenceScreen5 != null) {
            // A missing version preference ends the method, since this is its last step.
            Preference preference = preferenceScreen5.findPreference(getResources().getString(R.string.preference_key_about_version));
            if (preference == null) {
                return;
            }

            // update
            try {
                // getPackageInfo throws NameNotFoundException for an unknown package, and it is
                // caught below; any null along the chain leaves versionName null.
                Context context2 = getContext();
                String versionName = null;
                if (context2 != null) {
                    PackageManager packageManager = context2.getPackageManager();
                    if (packageManager != null) {
                        PackageInfo packageInfo = packageManager.getPackageInfo(context2.getPackageName(), 0);
                        if (packageInfo != null) {
                            versionName = packageInfo.versionName;
                        }
                    }
                }
                // A null version name clears the summary.
                preference.setSummary(versionName);
            } catch (Throwable ex) {
                Log.e(TaskUtils.buildTag("GallerySettingsFragment"), "onCreatePreferences", ex);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroyView() {
        // cancel toast
        if (toast != null)
            toast.cancel();
        // The reference is dropped after cancelling, so no toast outlives the view.
        toast = null;

        // call super
        super.onDestroyView();
    }

    /** {@inheritDoc} */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // call super
        super.onViewCreated(view, savedInstanceState);

        // remove divider
        // Clearing the divider height and drawable removes dividers; the list is invalidated only
        // when it already has item decorations, and doing so during scroll or layout is reported
        // through the layout manager.
        setDividerHeight(0);
        // After the dividers are cleared, the list gets a bottom-spacing decoration sized from a
        // dimension resource converted to pixels.
        setDivider(null);

        // add spacing decoration
        getListView().addItemDecoration(new BottomSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.bottom_spacing_height)));
    }
}
