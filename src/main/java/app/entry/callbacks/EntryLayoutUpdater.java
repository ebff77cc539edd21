/*
 * Recomputes parts of the entry activity's screen state: fragment container, toolbar and footer
 * visibility, whether the window must be secure, system UI, the window background, toolbar
 * visibility, and the entry pager's offscreen page limit. Each instance holds the activity and an
 * id, and run performs the one update that id selects, so the same instance can be posted
 * repeatedly as a Runnable. The visibility and background updates both walk the activity's
 * viewModeStack from index 0 toward the current view mode. Both read each fragment's translucent
 * and layout-ready properties and the activity's pendingAnimators array, which is indexed by
 * ViewMode.ordinal().
 */
package app.entry.callbacks;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.taltato.gallery.activity.BaseActivity;
import com.taltato.gallery.activity.EntryActivity;
import com.taltato.gallery.fragment.FilmstripFragment;
import com.taltato.gallery.fragment.Fragment;
import com.taltato.gallery.view.FooterBarContainer;

import app.lazy.LazyPreferences;

import app.collection.LogConfig;
import app.collection.TaskUtils;

import app.property.PropertyKey;

import app.util.StringFormatter;

import app.protobuf.Preconditions;

import java.util.Iterator;
import java.util.Stack;

// ─── EntryLayoutUpdater (Runnable) ───────────────────────────────────────────

// Runs one of the EntryActivity layout updates, selected by id.
public final class EntryLayoutUpdater implements Runnable {
    public final EntryActivity activity;
    /**
     * Selects the update: ids 0 to 4 have their own case, and any other value runs the pager
     * update in the default branch.
     */
    public final int id;

    public EntryLayoutUpdater(EntryActivity entryActivity, int i) {
        this.activity = entryActivity;
        this.id = i;
    }

    @Override
    public final void run() {
        boolean z = false;
        EntryActivity entryActivity = this.activity;
        switch (this.id) {
            case 0:
                PropertyKey propertyKey = EntryActivity.isHdrEnabledProperty;

                // Containers are re-evaluated only while the activity is started; otherwise this
                // run changes nothing.
                if (((Boolean) entryActivity.getProperty(BaseActivity.isStartedProperty)).booleanValue()) {
                    ViewMode viewMode = (ViewMode) entryActivity.getProperty(EntryActivity.viewModeProperty);
                    Stack<ViewMode> stack = entryActivity.viewModeStack;
                    // The Stack is iterated from index 0 upward, with viewMode2 holding the mode
                    // just below the one being examined. For a stack [A, B, C] with C current, B
                    // decides A's visibility, C decides B's, and the walk stops at C; if the
                    // element at index 0 is already current, nothing below it is touched.
                    Iterator<ViewMode> it = stack.iterator();
                    Preconditions.checkNotNullExpressionValue(it, "iterator(...)");
                    ViewMode viewMode2 = null;
                    while (it.hasNext()) {
                        ViewMode viewMode3 = it.next();
                        if (viewMode2 == null) {
                            if (viewMode3 == viewMode) {
                                break;
                            } else {
                                viewMode2 = viewMode3;
                            }
                        } else {
                            Preconditions.checkNotNull(viewMode3);
                            Fragment orCreateFragment = entryActivity.getOrCreateFragment(viewMode3);
                            // The container below is hidden when this fragment is opaque, laid out and not animating.
                            boolean z2 = ((Boolean) orCreateFragment.getPropertyValue(Fragment.translucentProperty)).booleanValue() || !((Boolean) orCreateFragment.getPropertyValue(Fragment.layoutReadyProperty)).booleanValue() || entryActivity.pendingAnimators[viewMode3.ordinal()] != null;
                            // 0 and 4 are View.VISIBLE and View.INVISIBLE; INVISIBLE hides the
                            // container but keeps its layout.
                            int i = z2 ? 0 : 4;
                            View containerForViewMode = entryActivity.getContainerForViewMode(viewMode2);
                            // Acts only on an actual change, so repeated runs neither log nor
                            // reset anything for containers that are already in the right state.
                            if (containerForViewMode.getVisibility() != i) {
                                String str = LogConfig.TAG;
                                String logTag = entryActivity.getLogTag();
                                if (LogConfig.debugEnabled) {
                                    String tag = TaskUtils.galleryTag(logTag);
                                    StringBuilder sb = new StringBuilder("updateFragmentContainerVisibilities, ");
                                    sb.append(z2 ? "show" : "hide");
                                    sb.append(" container of ");
                                    sb.append(viewMode2);
                                    String sb2 = sb.toString();
                                    String obj;
                                    if (sb2 == null || (obj = sb2.toString()) == null) {
                                        obj = "null";
                                    }
                                    Log.println(2, tag, obj);
                                }
                                containerForViewMode.setVisibility(i);
                                // When a container is hidden, its fragment's background is marked
                                // not ready; the window background update in case 3 is what sets
                                // that flag again for the current fragment.
                                if (!z2) {
                                    Fragment fragmentOrNull = entryActivity.getFragmentOrNull(viewMode2);
                                    if (fragmentOrNull != null) {
                                        fragmentOrNull.setPropertyValue(Fragment.containerBackgroundReadyProperty, false);
                                    }
                                }
                            }
                            if (viewMode3 == viewMode) {
                                break;
                            } else {
                                viewMode2 = viewMode3;
                            }
                        }
                    }
                    // The current mode's container is always made visible, even when the stack
                    // walk above never reached it.
                    Fragment orCreateFragment2 = entryActivity.getOrCreateFragment(viewMode);
                    View containerForViewMode2 = entryActivity.getContainerForViewMode(viewMode);
                    if (containerForViewMode2.getVisibility() != 0) {
                        String str3 = LogConfig.TAG;
                        String logTag3 = entryActivity.getLogTag();
                        if (LogConfig.debugEnabled) {
                            String tag3 = TaskUtils.galleryTag(logTag3);
                            StringBuilder sb3 = new StringBuilder("updateFragmentContainerVisibilities, ");
                            sb3.append("show");
                            sb3.append(" container of ");
                            sb3.append(viewMode);
                            String sb4 = sb3.toString();
                            String obj3;
                            if (sb4 == null || (obj3 = sb4.toString()) == null) {
                                obj3 = "null";
                            }
                            Log.println(2, tag3, obj3);
                        }
                        containerForViewMode2.setVisibility(0);
                    }
                    // The container's own background is cleared once its fragment is laid out and
                    // not animating; the non-null check limits this to runs that still find a
                    // background set.
                    if (((Boolean) orCreateFragment2.getPropertyValue(Fragment.layoutReadyProperty)).booleanValue() && entryActivity.pendingAnimators[viewMode.ordinal()] == null && containerForViewMode2.getBackground() != null) {
                        String str5 = LogConfig.TAG;
                        String logTag5 = entryActivity.getLogTag();
                        if (LogConfig.debugEnabled) {
                            String tag5 = TaskUtils.galleryTag(logTag5);
                            String str6 = "updateFragmentContainerVisibilities, clear container background of " + viewMode;
                            String obj5 = "null";
                            if (str6 != null) {
                                String obj6 = str6.toString();
                                if (obj6 != null) {
                                    obj5 = obj6;
                                }
                            }
                            Log.println(2, tag5, obj5);
                        }
                        containerForViewMode2.setBackground(null);
                    }
                    // Toolbar visibility depends only on the element at index 1: with one element
                    // or none the toolbar stays visible, otherwise it is hidden only when that
                    // fragment is opaque, laid out and not animating.
                    ViewMode viewMode4 = stack.size() > 1 ? stack.get(1) : null;
                    View toolbarContainer = entryActivity.toolbarContainer;
                    if (toolbarContainer != null) {
                        boolean z3 = true;
                        if (viewMode4 != null) {
                            Fragment orCreateFragment3 = entryActivity.getOrCreateFragment(viewMode4);
                            z3 = ((Boolean) orCreateFragment3.getPropertyValue(Fragment.translucentProperty)).booleanValue() || !((Boolean) orCreateFragment3.getPropertyValue(Fragment.layoutReadyProperty)).booleanValue() || entryActivity.pendingAnimators[viewMode4.ordinal()] != null;
                        }
                        toolbarContainer.setVisibility(z3 ? 0 : 4);
                    }
                    ViewMode viewMode7 = stack.size() > 1 ? stack.get(1) : null;
                    FooterBarContainer footerBarContainer = entryActivity.footerBarContainer;
                    if (footerBarContainer == null) {
                        return;
                    }
                    int visibility = 0;
                    int ordinal2 = footerBarContainer.state.ordinal();
                    // The footer is hidden outright when its state ordinal is 2 or 3; in any other
                    // state it follows the same rule as the toolbar.
                    if (ordinal2 != 2 && ordinal2 != 3) {
                        if (viewMode7 != null) {
                            Fragment orCreateFragment4 = entryActivity.getOrCreateFragment(viewMode7);
                            if (!((Boolean) orCreateFragment4.getPropertyValue(Fragment.translucentProperty)).booleanValue() && ((Boolean) orCreateFragment4.getPropertyValue(Fragment.layoutReadyProperty)).booleanValue() && entryActivity.pendingAnimators[viewMode7.ordinal()] == null) {
                                visibility = 4;
                            }
                        }
                    } else {
                        visibility = 4;
                    }
                    footerBarContainer.setVisibility(visibility);
                    return;
                }
                return;
            case 1:
                // Copies the current fragment's authenticationNeeded value into the activity's
                // isSecureNeeded property; when no fragment exists yet, a warning is logged and
                // the property keeps its last value.
                Fragment fragmentOrNull2 = entryActivity.getFragmentOrNull((ViewMode) entryActivity.getProperty(EntryActivity.viewModeProperty));
                if (fragmentOrNull2 == null) {
                    String str7 = LogConfig.TAG;
                    StringFormatter.log(entryActivity, 5, "updateSecureNeeded, can't find fragment");
                } else {
                    entryActivity.updateProperty(BaseActivity.isSecureNeededProperty, fragmentOrNull2.getPropertyValue(Fragment.authenticationNeededProperty));
                }
                return;
            case 2:
                PropertyKey propertyKey2 = EntryActivity.isHdrEnabledProperty;

                entryActivity.updateSystemUiVisibility();
                return;
            case 3:
                PropertyKey propertyKey3 = EntryActivity.isHdrEnabledProperty;

                // Does nothing for a destroyed activity, and returns with a warning while the
                // current fragment is missing or not attached, leaving its
                // containerBackgroundReady flag untouched.
                if (!entryActivity.isDestroyed()) {
                    ViewMode viewMode5 = (ViewMode) entryActivity.getProperty(EntryActivity.viewModeProperty);
                    Fragment fragmentOrNull3 = entryActivity.getFragmentOrNull(viewMode5);
                    if ((fragmentOrNull3 != null ? fragmentOrNull3.getAttachedHost() : null) == null) {
                        String str9 = LogConfig.TAG;
                        String tag9 = TaskUtils.galleryTag(entryActivity.getLogTag());
                        String str10 = "updateWindowBackground, fragment of " + viewMode5 + " is not attached yet";
                        String obj9 = "null";
                        if (str10 != null) {
                            String obj10 = str10.toString();
                            if (obj10 != null) {
                                obj9 = obj10;
                            }
                        }
                        Log.println(5, tag9, obj9);
                        return;
                    }
                    // Picks a fragment-provided background by the mode's ordinal. Ordinals 2, 3, 6
                    // and 7 get one once the fragment is laid out with no pending animator.
                    // Ordinal 5 gets one only when the filmstrip background is visible and fully
                    // opaque, and every other ordinal gets none.
                    int ordinal = viewMode5.ordinal();
                    Drawable[] drawableArr = entryActivity.containerBackgrounds;
                    Drawable drawable = null;
                    if (ordinal == 2 || ordinal == 3) {
                        if (((Boolean) fragmentOrNull3.getPropertyValue(Fragment.layoutReadyProperty)).booleanValue() && entryActivity.pendingAnimators[viewMode5.ordinal()] == null) {
                            // Backgrounds are cached per ordinal in containerBackgrounds and
                            // created on first need; a null from createContainerBackground isn't
                            // stored, so creation is tried again on the next run.
                            drawable = drawableArr[viewMode5.ordinal()];
                            if (drawable == null) {
                                Drawable fB = fragmentOrNull3.createContainerBackground();
                                drawable = fB;
                                if (fB != null) {
                                    drawableArr[viewMode5.ordinal()] = fB;
                                }
                            }
                        }
                    } else if (ordinal != 5) {
                        if (ordinal == 6 || ordinal == 7) {
                            if (((Boolean) fragmentOrNull3.getPropertyValue(Fragment.layoutReadyProperty)).booleanValue() && entryActivity.pendingAnimators[viewMode5.ordinal()] == null) {
                                drawable = drawableArr[viewMode5.ordinal()];
                                if (drawable == null) {
                                    Drawable fB2 = fragmentOrNull3.createContainerBackground();
                                    drawable = fB2;
                                    if (fB2 != null) {
                                        drawableArr[viewMode5.ordinal()] = fB2;
                                    }
                                }
                            }
                        } else {
                            drawable = null;
                        }
                    } else if (((Boolean) fragmentOrNull3.getPropertyValue(FilmstripFragment.isBackgroundVisible)).booleanValue() && Math.abs(((Number) fragmentOrNull3.getPropertyValue(FilmstripFragment.backgroundAlpha)).floatValue() - 1) <= 0.01f) {
                        drawable = drawableArr[viewMode5.ordinal()];
                        if (drawable == null) {
                            Drawable fB3 = fragmentOrNull3.createContainerBackground();
                            drawable = fB3;
                            if (fB3 != null) {
                                drawableArr[viewMode5.ordinal()] = fB3;
                            }
                        }
                    } else {
                        drawable = null;
                    }
                    LazyPreferences backgroundProvider = entryActivity.backgroundProvider;
                    // Without a fragment background, the window falls back to the drawable from
                    // backgroundProvider.
                    if (drawable == null) {
                        drawable = (Drawable) backgroundProvider.get();
                    }
                    // Compares references with the drawable last applied, which is kept in
                    // defaultBackground, so the window background is set only when it actually
                    // changes.
                    if (entryActivity.defaultBackground != drawable) {
                        String str12 = LogConfig.TAG;
                        String logTag11 = entryActivity.getLogTag();
                        if (LogConfig.debugEnabled) {
                            String tag11 = TaskUtils.galleryTag(logTag11);
                            StringBuilder sb5 = new StringBuilder("updateWindowBackground, apply ");
                            sb5.append(drawable == ((Drawable) backgroundProvider.get()) ? "default background for " : "background for ");
                            sb5.append(viewMode5);
                            String sb6 = sb5.toString();
                            String obj11;
                            if (sb6 == null || (obj11 = sb6.toString()) == null) {
                                obj11 = "null";
                            }
                            Log.println(2, tag11, obj11);
                        }
                        entryActivity.defaultBackground = drawable;
                        entryActivity.getWindow().setBackgroundDrawable(drawable);
                    }
                    PropertyKey propertyKey4 = Fragment.containerBackgroundReadyProperty;
                    // Ready only with a fragment background and no visible container below this one.
                    if (drawable != ((Drawable) backgroundProvider.get())) {
                        Iterator<ViewMode> it2 = entryActivity.viewModeStack.iterator();
                        Preconditions.checkNotNullExpressionValue(it2, "iterator(...)");
                        z = true;
                        while (true) {
                            if (it2.hasNext()) {
                                ViewMode viewMode6 = it2.next();
                                if (viewMode6 == viewMode5) {
                                    break;
                                } else {
                                    Preconditions.checkNotNull(viewMode6);
                                    if (entryActivity.getContainerForViewMode(viewMode6).getVisibility() == 0) {
                                        String str14 = LogConfig.TAG;
                                        String tag13 = TaskUtils.galleryTag(entryActivity.getLogTag());
                                        String des = "updateWindowBackground, container of " + viewMode6 + " is still visible below container of " + viewMode5;
                                        String obj13 = "null";
                                        if (des != null) {
                                            String obj14 = des.toString();
                                            if (obj14 != null) {
                                                obj13 = obj14;
                                            }
                                        }
                                        Log.println(5, tag13, obj13);
                                        z = false;
                                        break;
                                    }
                                }
                            } else {
                                break;
                            }
                        }
                    }
                    // The result is written on every run that gets this far, so a fragment that
                    // was ready can be marked not ready again.
                    fragmentOrNull3.setPropertyValue(propertyKey4, z);
                    return;
                }
                return;
            case 4:
                PropertyKey propertyKey5 = EntryActivity.isHdrEnabledProperty;

                entryActivity.updateToolbarVisibility(true);
                return;
            default:
                ViewPager2 viewPager2 = entryActivity.entryPager;
                // -1 is ViewPager2's default offscreen page limit; it is raised to 3 only once,
                // because later runs find the limit already changed and do nothing.
                if (viewPager2 != null && viewPager2.getOffscreenPageLimit() == -1) {
                    String str16 = LogConfig.TAG;
                    String logTag15 = entryActivity.getLogTag();
                    if (LogConfig.debugEnabled) {
                        Log.println(2, TaskUtils.galleryTag(logTag15), "onEntryFragmentLayoutReady, extend page limit of entry fragment view pager");
                    }
                    ViewPager2 viewPager22 = entryActivity.entryPager;
                    Preconditions.checkNotNull(viewPager22);
                    viewPager22.setOffscreenPageLimit(3);
                    return;
                }
                return;
        }
    }
}
