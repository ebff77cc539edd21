/*
 * Routes property-change callbacks from the entry activity's child fragments to the activity's UI
 * refresh methods. One class serves thirty listener branches, and the int given at construction
 * picks which branch invoke runs. Most branches act only when the activity's view-mode property is
 * the same instance as the token. The layout-ready branches instead act when the new Boolean is
 * true, either notifying the activity or starting an open animation with a method reference to
 * call back. Every branch returns Unit.INSTANCE.
 */
package app.entry.callbacks;

import app.gallery.filter.SelectionMode;
import app.gallery.ui.MediaDetailsState;
import kotlin.Unit;
import app.property.PropertyKey;
import kotlin.jvm.functions.Function4;
import app.task.ScheduledRunnable;
import app.protobuf.Preconditions;

import com.taltato.gallery.activity.EntryActivity;
import com.taltato.gallery.fragment.ExploreFragment;
import com.taltato.gallery.fragment.FilmstripFragment;
import com.taltato.gallery.fragment.Fragment;
import com.taltato.gallery.fragment.MediaGridFragment;
import com.taltato.gallery.fragment.MediaSetGridFragment;
import com.taltato.gallery.fragment.SelectableMediaListFragment;
import com.taltato.gallery.fragment.SelectableMediaSetListFragment;
import com.taltato.gallery.view.SystemBarsBackground;

public final class EntryTransitionHandler implements Function4 {

    /**
     * Branch selector: 0 through 28 pick the numbered cases, and any other value, negative or
     * above 28, runs the default media-search branch.
     */
    public final int index;
    public final EntryActivity activity;
    /**
     * Identity-compared with the activity's view-mode property in most branches, and passed on as
     * the mode in the layout-ready and open-animation branches.
     */
    public final ViewMode token;

    /**
     * The argument order differs from the field assignment order: the trailing int is the branch
     * selector, not a position or count.
     */
    public EntryTransitionHandler(EntryActivity entryActivity, ViewMode viewMode, int i) {
        this.index = i;
        this.activity = entryActivity;
        this.token = viewMode;
    }

    @Override
    public final Object invoke(Object obj, Object key, Object oldValue, Object newValue) {
        EntryActivity source = this.activity;
        Unit transition = Unit.INSTANCE;
        ViewMode token = this.token;
        switch (this.index) {
            // Branches 0, 5 and 14 ignore the active view mode and report layout readiness for the
            // token only when the new value is true. A false value does nothing.
            case 0:
                Fragment frag0 = (Fragment) obj;
                PropertyKey changedKey0 = (PropertyKey) key;
                ((Boolean) oldValue).getClass();
                boolean boolValue0 = ((Boolean) newValue).booleanValue();
                PropertyKey propertyKey = EntryActivity.isHdrEnabledProperty;
                Preconditions.checkParameterNotNull(changedKey0, "<unused var>");
                if (boolValue0) {
                    source.onEntryFragmentLayoutReady(token);
                }
                return transition;
            // Branches 1, 4, 6, 7, 9, 12 and 15 share one body: while this token is active, any
            // change of the Boolean, true or false, re-evaluates the pager lock.
            case 1:
                ExploreFragment exploreFragment = (ExploreFragment) obj;
                PropertyKey changedKey1 = (PropertyKey) key;
                ((Boolean) oldValue).getClass();
                ((Boolean) newValue).getClass();
                PropertyKey propertyKey2 = EntryActivity.isHdrEnabledProperty;
                Preconditions.checkParameterNotNull(changedKey1, "<unused var>");
                // The comparison is by reference, so an equal but different ViewMode instance in
                // the property skips the work.
                if (source.getProperty(EntryActivity.viewModeProperty) == token) {
                    source.lockOrUnlockViewPager();
                }
                return transition;
            // Branches 2 and 11 need both conditions: the new value is true and this token is
            // active. A false value, or another active mode, leaves the toolbar untouched.
            case 2:
                MediaSetGridFragment mediaSetGrid = (MediaSetGridFragment) obj;
                PropertyKey changedKey2 = (PropertyKey) key;
                ((Boolean) oldValue).getClass();
                boolean boolValue1 = ((Boolean) newValue).booleanValue();
                PropertyKey propertyKey3 = EntryActivity.isHdrEnabledProperty;
                Preconditions.checkParameterNotNull(changedKey2, "<unused var>");
                if (boolValue1 && source.getProperty(EntryActivity.viewModeProperty) == token) {
                    source.updateToolbarVisibility(true);
                }
                return transition;
            // Branches 3 and 16 refresh the toolbar with false on any Boolean change while this
            // token is active, whichever way the value moved.
            case 3:
                Fragment fragment = (Fragment) obj;
                PropertyKey changedKey3 = (PropertyKey) key;
                ((Boolean) oldValue).getClass();
                ((Boolean) newValue).getClass();
                PropertyKey propertyKey4 = EntryActivity.isHdrEnabledProperty;
                Preconditions.checkParameterNotNull(changedKey3, "<unused var>");
                if (source.getProperty(EntryActivity.viewModeProperty) == token) {
                    source.updateToolbar(false);
                }
                return transition;
            case 4:
                MediaSetGridFragment mediaSetGrid2 = (MediaSetGridFragment) obj;
                PropertyKey changedKey4 = (PropertyKey) key;
                ((Boolean) oldValue).getClass();
                ((Boolean) newValue).getClass();
                PropertyKey propertyKey5 = EntryActivity.isHdrEnabledProperty;
                Preconditions.checkParameterNotNull(changedKey4, "<unused var>");
                if (source.getProperty(EntryActivity.viewModeProperty) == token) {
                    source.lockOrUnlockViewPager();
                }
                return transition;
            case 5:
                Fragment entryFragment = (Fragment) obj;
                PropertyKey changedKey5 = (PropertyKey) key;
                ((Boolean) oldValue).getClass();
                boolean boolValue2 = ((Boolean) newValue).booleanValue();
                PropertyKey propertyKey6 = EntryActivity.isHdrEnabledProperty;
                Preconditions.checkParameterNotNull(changedKey5, "<unused var>");
                if (boolValue2) {
                    source.onEntryFragmentLayoutReady(token);
                }
                return transition;
            case 6:
                MediaSetGridFragment mediaSetGrid3 = (MediaSetGridFragment) obj;
                PropertyKey changedKey6 = (PropertyKey) key;
                ((Boolean) oldValue).getClass();
                ((Boolean) newValue).getClass();
                PropertyKey propertyKey7 = EntryActivity.isHdrEnabledProperty;
                Preconditions.checkParameterNotNull(changedKey6, "<unused var>");
                if (source.getProperty(EntryActivity.viewModeProperty) == token) {
                    source.lockOrUnlockViewPager();
                }
                return transition;
            case 7:
                MediaSetGridFragment mediaSetGridFragment = (MediaSetGridFragment) obj;
                PropertyKey changedKey7 = (PropertyKey) key;
                ((Boolean) oldValue).getClass();
                ((Boolean) newValue).getClass();
                PropertyKey propertyKey8 = EntryActivity.isHdrEnabledProperty;
                Preconditions.checkParameterNotNull(changedKey7, "<unused var>");
                if (source.getProperty(EntryActivity.viewModeProperty) == token) {
                    source.lockOrUnlockViewPager();
                }
                return transition;
            // Branches 8 and 10 run the same three steps in order: pager lock first, then footer
            // bar and toolbar visibility, both with false.
            case 8:
                SelectableMediaSetListFragment selectableSetList = (SelectableMediaSetListFragment) obj;
                PropertyKey changedKey8 = (PropertyKey) key;
                ((Boolean) oldValue).getClass();
                ((Boolean) newValue).getClass();
                PropertyKey propertyKey9 = EntryActivity.isHdrEnabledProperty;
                Preconditions.checkParameterNotNull(changedKey8, "<unused var>");
                if (source.getProperty(EntryActivity.viewModeProperty) == token) {
                    source.lockOrUnlockViewPager();
                    source.updateFooterBar(false);
                    source.updateToolbarVisibility(false);
                }
                return transition;
            case 9:
                MediaGridFragment fragment2 = (MediaGridFragment) obj;
                PropertyKey changedKey9 = (PropertyKey) key;
                ((Boolean) oldValue).getClass();
                ((Boolean) newValue).getClass();
                PropertyKey propertyKey10 = EntryActivity.isHdrEnabledProperty;
                Preconditions.checkParameterNotNull(changedKey9, "<unused var>");
                if (source.getProperty(EntryActivity.viewModeProperty) == token) {
                    source.lockOrUnlockViewPager();
                }
                return transition;
            // This branch receives SelectionMode values instead of Booleans, and passes the key,
            // the old mode and the new mode to checkParameterNotNull.
            case 10:
                SelectableMediaListFragment fragment3 = (SelectableMediaListFragment) obj;
                PropertyKey changedKey10 = (PropertyKey) key;
                SelectionMode oldMode = (SelectionMode) oldValue;
                SelectionMode newMode = (SelectionMode) newValue;
                PropertyKey propertyKey11 = EntryActivity.isHdrEnabledProperty;
                Preconditions.checkParameterNotNull(changedKey10, "<unused var>");
                Preconditions.checkParameterNotNull(oldMode, "<unused var>");
                Preconditions.checkParameterNotNull(newMode, "<unused var>");
                // The refresh does not compare the old and new modes, so any reported transition
                // between selection modes triggers it.
                if (source.getProperty(EntryActivity.viewModeProperty) == token) {
                    source.lockOrUnlockViewPager();
                    source.updateFooterBar(false);
                    source.updateToolbarVisibility(false);
                }
                return transition;
            case 11:
                MediaGridFragment fragment4 = (MediaGridFragment) obj;
                PropertyKey changedKey11 = (PropertyKey) key;
                ((Boolean) oldValue).getClass();
                boolean boolValue3 = ((Boolean) newValue).booleanValue();
                PropertyKey propertyKey12 = EntryActivity.isHdrEnabledProperty;
                Preconditions.checkParameterNotNull(changedKey11, "<unused var>");
                if (boolValue3 && source.getProperty(EntryActivity.viewModeProperty) == token) {
                    source.updateToolbarVisibility(true);
                }
                return transition;
            case 12:
                MediaGridFragment fragment5 = (MediaGridFragment) obj;
                PropertyKey changedKey12 = (PropertyKey) key;
                ((Boolean) oldValue).getClass();
                ((Boolean) newValue).getClass();
                PropertyKey propertyKey13 = EntryActivity.isHdrEnabledProperty;
                Preconditions.checkParameterNotNull(changedKey12, "<unused var>");
                if (source.getProperty(EntryActivity.viewModeProperty) == token) {
                    source.lockOrUnlockViewPager();
                }
                return transition;
            // Branch 13 re-evaluates the pager lock and then shows the navigation bar background,
            // while branch 17 hides it. The background is optional, so a null systemBarsBackground
            // skips only that step.
            case 13:
                MediaGridFragment fragment6 = (MediaGridFragment) obj;
                PropertyKey changedKey13 = (PropertyKey) key;
                ((Boolean) oldValue).getClass();
                ((Boolean) newValue).getClass();
                PropertyKey propertyKey14 = EntryActivity.isHdrEnabledProperty;
                Preconditions.checkParameterNotNull(changedKey13, "<unused var>");
                if (source.getProperty(EntryActivity.viewModeProperty) == token) {
                    source.lockOrUnlockViewPager();
                    SystemBarsBackground systemBarsBackground = source.systemBarsBackground;
                    if (systemBarsBackground != null) {
                        systemBarsBackground.setNavigationBarBackgroundVisible(true);
                    }
                }
                return transition;
            case 14:
                Fragment fragment7 = (Fragment) obj;
                PropertyKey changedKey14 = (PropertyKey) key;
                ((Boolean) oldValue).getClass();
                boolean boolValue4 = ((Boolean) newValue).booleanValue();
                PropertyKey propertyKey15 = EntryActivity.isHdrEnabledProperty;
                Preconditions.checkParameterNotNull(changedKey14, "<unused var>");
                if (boolValue4) {
                    source.onEntryFragmentLayoutReady(token);
                }
                return transition;
            case 15:
                MediaGridFragment mediaGrid = (MediaGridFragment) obj;
                PropertyKey changedKey15 = (PropertyKey) key;
                ((Boolean) oldValue).getClass();
                ((Boolean) newValue).getClass();
                PropertyKey propertyKey16 = EntryActivity.isHdrEnabledProperty;
                Preconditions.checkParameterNotNull(changedKey15, "<unused var>");
                if (source.getProperty(EntryActivity.viewModeProperty) == token) {
                    source.lockOrUnlockViewPager();
                }
                return transition;
            case 16:
                Fragment toolbarFragment = (Fragment) obj;
                PropertyKey changedKey16 = (PropertyKey) key;
                ((Boolean) oldValue).getClass();
                ((Boolean) newValue).getClass();
                PropertyKey propertyKey17 = EntryActivity.isHdrEnabledProperty;
                Preconditions.checkParameterNotNull(changedKey16, "<unused var>");
                if (source.getProperty(EntryActivity.viewModeProperty) == token) {
                    source.updateToolbar(false);
                }
                return transition;
            // Unlike the other grid branches, this one forwards the new value to updateFooterBar,
            // before the pager lock and the navigation-bar hiding. For example, true from this
            // grid while its token is active gives updateFooterBar(true).
            case 17:
                MediaGridFragment fragment8 = (MediaGridFragment) obj;
                PropertyKey changedKey17 = (PropertyKey) key;
                ((Boolean) oldValue).getClass();
                boolean boolValue10 = ((Boolean) newValue).booleanValue();
                PropertyKey propertyKey18 = EntryActivity.isHdrEnabledProperty;
                Preconditions.checkParameterNotNull(changedKey17, "<unused var>");
                if (source.getProperty(EntryActivity.viewModeProperty) == token) {
                    source.updateFooterBar(boolValue10);
                    source.lockOrUnlockViewPager();
                    SystemBarsBackground systemBarsBackground2 = source.systemBarsBackground;
                    if (systemBarsBackground2 != null) {
                        systemBarsBackground2.setNavigationBarBackgroundVisible(false);
                    }
                }
                return transition;
            // Branches 18, 19, 25, 28 and the default start an open animation instead of
            // refreshing bars. The string labels the layout-ready event, the token is the mode,
            // and the ActivityMethodReference names the activity method to call once opened.
            // Between these branches only the label, the method name and the last int argument
            // differ.
            case 18:
                Fragment fragment9 = (Fragment) obj;
                PropertyKey changedKey18 = (PropertyKey) key;
                ((Boolean) oldValue).getClass();
                boolean boolValue5 = ((Boolean) newValue).booleanValue();
                PropertyKey propertyKey19 = EntryActivity.isHdrEnabledProperty;
                Preconditions.checkParameterNotNull(changedKey18, "<unused var>");
                if (boolValue5) {
                    // Nothing happens on false, so a layout that becomes not-ready never cancels
                    // an animation already started.
                    source.startOpenAnimation("onSceneGroupMediaSetGridLayoutReady", token, new ActivityMethodReference(0, source, EntryActivity.class, "onSceneGroupMediaSetGridOpened", "onSceneGroupMediaSetGridOpened()V", 4));
                }
                return transition;
            case 19:
                Fragment fragment10 = (Fragment) obj;
                PropertyKey changedKey19 = (PropertyKey) key;
                ((Boolean) oldValue).getClass();
                boolean boolValue6 = ((Boolean) newValue).booleanValue();
                PropertyKey propertyKey20 = EntryActivity.isHdrEnabledProperty;
                Preconditions.checkParameterNotNull(changedKey19, "<unused var>");
                if (boolValue6) {
                    source.startOpenAnimation("onFaceGroupMediaSetGridLayoutReady", token, new ActivityMethodReference(0, source, EntryActivity.class, "onFaceGroupMediaSetGridOpened", "onFaceGroupMediaSetGridOpened()V", 0));
                }
                return transition;
            // Branches 20 and 21 pass the system-bars timer to ScheduledRunnable.tryPostNow while
            // this token is active. Branch 20 receives MediaDetailsState values instead of
            // Booleans and passes them to checkParameterNotNull without comparing them.
            case 20:
                FilmstripFragment fragment11 = (FilmstripFragment) obj;
                PropertyKey changedKey20 = (PropertyKey) key;
                MediaDetailsState oldState = (MediaDetailsState) oldValue;
                MediaDetailsState newState = (MediaDetailsState) newValue;
                PropertyKey propertyKey21 = EntryActivity.isHdrEnabledProperty;
                Preconditions.checkParameterNotNull(changedKey20, "<unused var>");
                Preconditions.checkParameterNotNull(oldState, "<unused var>");
                Preconditions.checkParameterNotNull(newState, "<unused var>");
                if (source.getProperty(EntryActivity.viewModeProperty) == token) {
                    ScheduledRunnable.tryPostNow(source.systemBarsTimer);
                }
                return transition;
            case 21:
                FilmstripFragment fragment12 = (FilmstripFragment) obj;
                PropertyKey changedKey21 = (PropertyKey) key;
                ((Boolean) oldValue).getClass();
                ((Boolean) newValue).getClass();
                PropertyKey propertyKey22 = EntryActivity.isHdrEnabledProperty;
                Preconditions.checkParameterNotNull(changedKey21, "<unused var>");
                if (source.getProperty(EntryActivity.viewModeProperty) == token) {
                    ScheduledRunnable.tryPostNow(source.systemBarsTimer);
                }
                return transition;
            // The values here are Float and only type-checked. Any change while active posts the
            // bottom-bar timer and then refreshes the system UI appearance.
            case 22:
                FilmstripFragment fragment13 = (FilmstripFragment) obj;
                PropertyKey changedKey22 = (PropertyKey) key;
                ((Float) oldValue).getClass();
                ((Float) newValue).getClass();
                PropertyKey propertyKey23 = EntryActivity.isHdrEnabledProperty;
                Preconditions.checkParameterNotNull(changedKey22, "<unused var>");
                if (source.getProperty(EntryActivity.viewModeProperty) == token) {
                    ScheduledRunnable.tryPostNow(source.bottomBarTimer);
                    source.updateSystemUiAppearance();
                }
                return transition;
            // Branch 23 posts both timers, bottom bar before system bars, and only then refreshes
            // the system UI appearance.
            case 23:
                FilmstripFragment fragment14 = (FilmstripFragment) obj;
                PropertyKey changedKey23 = (PropertyKey) key;
                ((Boolean) oldValue).getClass();
                ((Boolean) newValue).getClass();
                PropertyKey propertyKey24 = EntryActivity.isHdrEnabledProperty;
                Preconditions.checkParameterNotNull(changedKey23, "<unused var>");
                if (source.getProperty(EntryActivity.viewModeProperty) == token) {
                    ScheduledRunnable.tryPostNow(source.bottomBarTimer);
                    ScheduledRunnable.tryPostNow(source.systemBarsTimer);
                    source.updateSystemUiAppearance();
                }
                return transition;
            // Branches 24 and 26 re-evaluate the color mode on any Boolean change while this token
            // is active.
            case 24:
                FilmstripFragment fragment15 = (FilmstripFragment) obj;
                PropertyKey changedKey24 = (PropertyKey) key;
                ((Boolean) oldValue).getClass();
                ((Boolean) newValue).getClass();
                PropertyKey propertyKey25 = EntryActivity.isHdrEnabledProperty;
                Preconditions.checkParameterNotNull(changedKey24, "<unused var>");
                if (source.getProperty(EntryActivity.viewModeProperty) == token) {
                    source.updateColorMode();
                }
                return transition;
            case 25:
                Fragment fragment16 = (Fragment) obj;
                PropertyKey changedKey25 = (PropertyKey) key;
                ((Boolean) oldValue).getClass();
                boolean boolValue7 = ((Boolean) newValue).booleanValue();
                PropertyKey propertyKey26 = EntryActivity.isHdrEnabledProperty;
                Preconditions.checkParameterNotNull(changedKey25, "<unused var>");
                if (boolValue7) {
                    source.startOpenAnimation("onMediaSetFilmstripLayoutReady", token, new ActivityMethodReference(0, source, EntryActivity.class, "onMediaSetFilmstripOpened", "onMediaSetFilmstripOpened()V", 2));
                }
                return transition;
            case 26:
                FilmstripFragment fragment17 = (FilmstripFragment) obj;
                PropertyKey changedKey26 = (PropertyKey) key;
                ((Boolean) oldValue).getClass();
                ((Boolean) newValue).getClass();
                PropertyKey propertyKey27 = EntryActivity.isHdrEnabledProperty;
                Preconditions.checkParameterNotNull(changedKey26, "<unused var>");
                if (source.getProperty(EntryActivity.viewModeProperty) == token) {
                    source.updateColorMode();
                }
                return transition;
            // Branch 27 re-evaluates the screen-on flag on any change while this token is active.
            // The new value is not passed along, so the activity reads its own state.
            case 27:
                FilmstripFragment fragment18 = (FilmstripFragment) obj;
                PropertyKey changedKey27 = (PropertyKey) key;
                ((Boolean) oldValue).getClass();
                ((Boolean) newValue).getClass();
                PropertyKey propertyKey28 = EntryActivity.isHdrEnabledProperty;
                Preconditions.checkParameterNotNull(changedKey27, "<unused var>");
                if (source.getProperty(EntryActivity.viewModeProperty) == token) {
                    source.updateScreenOnFlag();
                }
                return transition;
            case 28:
                Fragment fragment19 = (Fragment) obj;
                PropertyKey changedKey28 = (PropertyKey) key;
                ((Boolean) oldValue).getClass();
                boolean boolValue8 = ((Boolean) newValue).booleanValue();
                PropertyKey propertyKey29 = EntryActivity.isHdrEnabledProperty;
                Preconditions.checkParameterNotNull(changedKey28, "<unused var>");
                if (boolValue8) {
                    source.startOpenAnimation("onMediaSetMediaGridLayoutReady", token, new ActivityMethodReference(0, source, EntryActivity.class, "onMediaSetMediaGridOpened", "onMediaSetMediaGridOpened()V", 3));
                }
                return transition;
            // Besides index 29, every value not listed above lands here, so a mistyped selector
            // silently behaves as the media-search layout-ready branch.
            default:
                Fragment fragment20 = (Fragment) obj;
                PropertyKey changedKey29 = (PropertyKey) key;
                ((Boolean) oldValue).getClass();
                boolean boolValue9 = ((Boolean) newValue).booleanValue();
                PropertyKey propertyKey30 = EntryActivity.isHdrEnabledProperty;
                Preconditions.checkParameterNotNull(changedKey29, "<unused var>");
                if (boolValue9) {
                    source.startOpenAnimation("onMediaSearchLayoutReady", token, new ActivityMethodReference(0, source, EntryActivity.class, "onMediaSearchOpened", "onMediaSearchOpened()V", 1));
                }
                return transition;
        }
    }
}
