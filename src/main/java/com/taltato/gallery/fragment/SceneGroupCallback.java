/*
 * Handles toolbar and click events for a SceneGroupMediaSetGridFragment. Ids 0 and 1 handle
 * toolbar events by having the fragment recompute its toolbar scroll. Any other id treats the
 * argument as a clicked view holder: it logs the click and checks that the hosting EntryActivity
 * is in the scene group media set grid view mode. It then asks the activity to open the media grid
 * for the clicked set, and the Boolean result tells the caller whether that worked.
 */
package com.taltato.gallery.fragment;

import app.protobuf.Preconditions;
import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.entry.callbacks.ViewMode;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import app.media2.MediaSet;
import app.media2.MediaSetKey;
import app.media2.SceneGroupKey;
import app.property.PropertyKey;
import app.util.StringFormatter;
import app.gallery.ui.BindingHolder;
import app.gallery.ui.TouchableViewHolder;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.taltato.gallery.activity.EntryActivity;
import com.taltato.gallery.view.ToolbarContainer;

/**
 * One Function1 class for several fragment callbacks; actionId picks the behavior. Cases 0 and 1
 * return the unit value and the default returns a Boolean.
 */
public final class SceneGroupCallback implements Function1 {
    /**
     * 0 and 1 select the toolbar branches; every other value selects the click branch.
     */
    public final int actionId;
    public final SceneGroupMediaSetGridFragment fragment;

    public SceneGroupCallback(SceneGroupMediaSetGridFragment sceneGroupMediaSetGridFragment, int i) {
        this.actionId = i;
        this.fragment = sceneGroupMediaSetGridFragment;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        boolean handled;
        EntryActivity entryActivity;
        Unit unit = Unit.INSTANCE;
        SceneGroupMediaSetGridFragment sceneGroupMediaSetGridFragment = this.fragment;
        switch (this.actionId) {
            case 0:
                ToolbarContainer toolbarContainer = (ToolbarContainer) obj;
                SceneGroupMediaSetGridFragment.Companion companion = SceneGroupMediaSetGridFragment.Companion;
                // The argument must be a non-null ToolbarContainer, but only the fragment is used
                // after the check.
                Preconditions.checkNotNullParameter(toolbarContainer, "it");
                sceneGroupMediaSetGridFragment.updateToolbarScroll();
                return unit;
            case 1:
                ToolbarContainer toolbarContainer2 = (ToolbarContainer) obj;
                // Same steps as case 0.
                SceneGroupMediaSetGridFragment.Companion companion2 = SceneGroupMediaSetGridFragment.Companion;
                Preconditions.checkNotNullParameter(toolbarContainer2, "it");
                sceneGroupMediaSetGridFragment.updateToolbarScroll();
                return unit;
            default:
                BindingHolder bindingHolder = (TouchableViewHolder) obj;
                Preconditions.checkNotNullParameter(bindingHolder, "holder");
                // The holder's element is read as a SceneGroupKey; a holder with no element leaves
                // handled false, so the click is reported as unhandled.
                MediaSet sceneGroupKey = (SceneGroupKey) bindingHolder.element;
                handled = false;
                if (sceneGroupKey != null) {
                    SceneGroupMediaSetGridFragment.Companion companion3 = SceneGroupMediaSetGridFragment.Companion;
                    sceneGroupMediaSetGridFragment.getClass();
                    String logTag = LogConfig.TAG;
                    String tag = TaskUtils.galleryTag(sceneGroupMediaSetGridFragment.getLogTagInternal());
                    MediaSetKey mediaSetKey = sceneGroupKey.key;
                    // Logged at priority 3 (Log.DEBUG) under the fragment's gallery tag before any
                    // check, so every click on a holder with an element is recorded.
                    String message = "onMediaSetClick, media set: " + mediaSetKey;
                    // Shared fallback text for the error logs below, used when a built message is
                    // null.
                    String str = "null";
                    String text;
                    if (message == null || (text = message.toString()) == null) {
                        text = "null";
                    }
                    Log.println(3, tag, text);
                    FragmentActivity activity = sceneGroupMediaSetGridFragment.getActivity();
                    // A host that is missing or is not an EntryActivity is logged at priority 6
                    // (Log.ERROR), and the click stays unhandled.
                    if (activity instanceof EntryActivity) {
                        entryActivity = (EntryActivity) activity;
                    } else {
                        entryActivity = null;
                    }
                    if (entryActivity == null) {
                        Log.println(6, TaskUtils.galleryTag(sceneGroupMediaSetGridFragment.getLogTagInternal()), "onMediaSetClick, no activity");
                    } else {
                        PropertyKey propertyKey = EntryActivity.viewModeProperty;
                        // The grid is opened only from the scene group media set grid mode; in any
                        // other mode the current mode is logged as an error and false is returned.
                        if (entryActivity.getProperty(propertyKey) != ViewMode.SCENE_GROUP_MEDIA_SET_GRID) {
                            String modeTag = TaskUtils.galleryTag(sceneGroupMediaSetGridFragment.getLogTagInternal());
                            String modeMessage = StringFormatter.appendValue(entryActivity.getProperty(propertyKey), "onMediaSetClick, current view mode of activity is ");
                            if (modeMessage != null) {
                                String charSequence2 = modeMessage.toString();
                                if (charSequence2 != null) {
                                    str = charSequence2;
                                }
                            }
                            Log.println(6, modeTag, str);
                        } else {
                            Preconditions.checkNotNullParameter(mediaSetKey, "mediaSetKey");
                            // The activity's answer decides the result: true marks the click
                            // handled, while false logs the media set key at error level and
                            // leaves the result false.
                            if (entryActivity.openMediaSetMediaGrid(false, mediaSetKey, true)) {
                                handled = true;
                            } else {
                                String failureTag = TaskUtils.galleryTag(sceneGroupMediaSetGridFragment.getLogTagInternal());
                                String failureMessage = StringFormatter.appendKey(mediaSetKey, "onMediaSetClick, failed to open media grid for ");
                                if (failureMessage != null) {
                                    String charSequence3 = failureMessage.toString();
                                    if (charSequence3 != null) {
                                        str = charSequence3;
                                    }
                                }
                                Log.println(6, failureTag, str);
                            }
                        }
                    }
                }
                return Boolean.valueOf(handled);
        }
    }
}
