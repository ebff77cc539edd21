/*
 * Bottom action bar that lays out item views in equal-width slots across its padded width, with an
 * optional overflow button taking one more slot after them. Items come from inflateMenu, which
 * reuses one SimpleMenu and attaches an observer to its items only when creating it. The static
 * helpers open or mark closed the overflow popup, and every change of that opened state is
 * reported to overflowMenuStateListener. Size changes and compact mode recompute columnCount from
 * the content aspect ratio and post layoutScheduler, which onLayout runs first when pending.
 * Attributes absent from the layout get default background, elevation, outline clipping and
 * outline provider.
 */
package com.taltato.gallery.view;

import model.FaceGroupInfo;

import app.entry.callbacks.DispatchRunnable;
import app.entry.callbacks.MediaActionDispatcher;

import app.util.MathUtil;

import app.event.AppPrefs;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import app.task.ScheduledRunnable;
import app.task.ThreadLocalHolder;

import app.collection.ChangeKeys;
import app.collection.ChangeAwareList;

import app.gallery.ui.FooterBarUpdater;
import app.gallery.ui.TransparentView;
import app.gallery.ui.SimpleMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import app.menu.OverflowPresenter;

import kotlin.jvm.functions.Function2;

import app.protobuf.Preconditions;

public final class FooterBar extends ViewGroup {
    public static final int DEFAULT_INDEX = 0;
    public final float ratio;
    public final float compactRatio;
    public final int normalPadding;
    public final int compactPadding;
    public final HashMap itemSizes;
    public final ArrayList pendingItems;
    public final ScheduledRunnable layoutScheduler;
    public final ArrayList itemViews = new ArrayList();
    public final HashMap itemsByKey = new HashMap();
    public final HashSet visibleItems = new HashSet();
    public SimpleMenu menu;
    public FaceGroupInfo overflowMenuHelper;
    public TransparentView overflowView;
    /**
     * When true, onLayout reserves a slot for the overflow button even if overflowView is null.
     */
    public boolean hasOverflowView;
    public boolean compactMode;
    public int columnCount;
    public int cachedHeight;
    /**
     * True only while onLayout runs; the finally block resets it even on the early return for an
     * empty size.
     */
    public boolean inLayout;
    public MenuItem.OnMenuItemClickListener menuItemClickListener;
    public Function2 overflowMenuStateListener;
    public boolean overflowMenuOpened;
    public FooterBarUpdater primaryItemCache;
    public FooterBarUpdater secondaryItemCache;
    public FooterBarUpdater tertiaryItemCache;
    public FooterBarUpdater quaternaryItemCache;
    public FooterBarUpdater quinaryItemCache;

    public FooterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Preconditions.g(context, "context");
        // Starts at 1, the same floor updateColumnCount applies.
        this.columnCount = 1;

        TypedValue typedValue = new TypedValue();
        // The resource is read as a float and later multiplied by the content height to give one
        // item's width.
        this.getResources().getValue(2131165461, typedValue, true);
        this.ratio = typedValue.getFloat();
        typedValue = new TypedValue();
        this.getResources().getValue(2131165462, typedValue, true);
        this.compactRatio = typedValue.getFloat();
        this.normalPadding = this.getResources().getDimensionPixelSize(2131165468);
        this.compactPadding = this.getResources().getDimensionPixelSize(2131165469);
        this.itemSizes = new HashMap();
        this.pendingItems = new ArrayList(4);
        ThreadLocal manager = ThreadLocalHolder.local;
        this.layoutScheduler = new ScheduledRunnable(Preconditions.m(), new DispatchRunnable(28, this));
        // Defaults below apply only to attributes not set in the layout
        boolean hasBackground = false;
        boolean hasOutlineProvider = false;
        boolean hasElevation = false;
        boolean hasClipToOutline = false;
        // With null attrs every default below applies.
        if(attrs != null) {
            int i;
            // Only these four names are recorded; scanning backwards is harmless because the loop
            // just sets flags.
            for(i = attrs.getAttributeCount() - 1; -1 < i; --i) {
                String name = attrs.getAttributeName(i);
                if(name != null) {
                    switch (name) {
                        case "background":{
                            hasBackground = true;
                            continue;
                        }
                        case "outlineProvider": {
                            hasOutlineProvider = true;
                            continue;
                        }
                        case "elevation": {
                            hasElevation = true;
                            continue;
                        }
                        case "clipToOutline": {
                            hasClipToOutline = true;
                            continue;
                        }
                    }
                }
            }
        }

        if(!hasBackground) {
            this.setBackgroundResource(0x7F0800D9);
        }

        // Clipping is defaulted before the provider check below, so the BACKGROUND provider is
        // applied whenever clipping ends up on, whether from XML or from this default.
        if(!hasClipToOutline) {
            this.setClipToOutline(true);
        }

        if(!hasElevation) {
            this.setElevation(((float)this.getResources().getDimensionPixelSize(2131165464)));
        }

        if(!hasOutlineProvider && this.getClipToOutline()) {
            this.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        }

    }

    /**
     * Only clears the opened flag and notifies the listener; the popup itself is not dismissed
     * here.
     */
    public static void closeOverflowMenu(FooterBar view) {
        view.setOverflowMenuOpened(false);
    }

    /** A click on the overflow button opens the overflow menu. */
    public static void handleButtonClick(FooterBar view) {
        openOverflowMenu(view);
    }

    /**
     * Does nothing if the bar is disabled or has no helper; a popup already showing is not shown
     * again, but the opened flag is still set.
     */
    public static void openOverflowMenu(FooterBar view) {
        if(view.isEnabled()) {
            FaceGroupInfo helper = view.overflowMenuHelper;
            if(helper != null) {
                OverflowPresenter popup = helper.popupHelper;
                if(!popup.isShowing()) {
                    // Showing requires an anchor view, so a popup without one fails here instead
                    // of showing.
                    if(popup.getAnchorView() == null) {
                        throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
                    }

                    popup.show();
                }

                view.setOverflowMenuOpened(true);
            }
        }
    }

    /**
     * The listener fires only on an actual change, so repeated calls with the same value stay
     * silent.
     */
    private final void setOverflowMenuOpened(boolean value) {
        if(this.overflowMenuOpened != value) {
            this.overflowMenuOpened = value;
            Function2 listener = this.overflowMenuStateListener;
            if(listener != null) {
                listener.invoke(this, value);
            }
        }
    }

    // Number of item columns that fit the content width at the current item aspect ratio
    public final void updateColumnCount(int width, int height) {
        int contentHeight = height - this.getPaddingTop() - this.getPaddingBottom();
        float dis = this.compactMode ? this.compactRatio : this.ratio;
        // Example: width 1080 with 24 px side padding and content height 128 at ratio 1.5 gives
        // 1032 / 192 = 5.375, truncated to 5 columns; a zero or negative content height yields 1.
        this.columnCount = contentHeight > 0 ? Math.max(1, ((int)(((float)(width - this.getPaddingLeft() - this.getPaddingRight())) / (((float)contentHeight) * dis)))) : 1;
        ScheduledRunnable layoutScheduler = this.layoutScheduler;
        layoutScheduler.postIfAbsent(-1L);
    }

    public final void inflateMenu(int id) {
        boolean onChange;
        // The first call creates the menu and registers its observer; later calls clear the
        // existing menu and reuse it, so the observer is registered once.
        SimpleMenu menu = this.menu;
        if(menu != null) {
            menu.clear();
            onChange = false;
        }
        else {
            onChange = true;
        }

        if(onChange) {
            Context menuContext = this.getContext();
            Preconditions.f(menuContext, "getContext(...)");
            menu = new SimpleMenu(menuContext);
            SimpleMenu menuGroup = menu;
            ChangeAwareList.Companion.getClass();
            AppPrefs key = ChangeKeys.CHANGED_KEY;
            MediaActionDispatcher listener = new MediaActionDispatcher(17, ((FooterBar)this), menuGroup);
            menuGroup.itemsView.observe(key, listener);
            this.menu = menu;
        }

        Context context = this.getContext();
        MenuInflater inflater = new MenuInflater(context);
        // Inflation appends to the menu, which the clear above has emptied, so a second call
        // replaces the items instead of adding to them.
        inflater.inflate(id, ((Menu)menu));
    }

    public final Menu getMenu() {
        return this.menu;
    }

    public final MenuItem.OnMenuItemClickListener getMenuItemClickListener() {
        return this.menuItemClickListener;
    }

    public final Function2 getOverflowMenuStateListener() {
        return this.overflowMenuStateListener;
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FaceGroupInfo helper = this.overflowMenuHelper;
        if(helper != null) {
            OverflowPresenter popup = helper.popupHelper;
            if(popup.isShowing()) {
                popup.dismiss();
            }
        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        this.inLayout = true;
        try {
            // Pending layoutScheduler work runs synchronously here, before the item views are
            // positioned.
            this.layoutScheduler.runIfScheduled();
            int width = right - left;
            int height = bottom - top;
            if(width <= 0 || height <= 0) {
                return;
            }

            // Visible items share the width equally; the overflow button takes one extra slot
            int slotCount = this.hasOverflowView ? 1 : 0;
            Iterator iterator = this.itemViews.iterator();
            while(iterator.hasNext()) {
                // 0 is View.VISIBLE, so both INVISIBLE and GONE items give up their slot.
                if(((TransparentView)iterator.next()).getVisibility() == 0) {
                    ++slotCount;
                }
            }

            // Example: 1080 wide, 24 px side padding, four visible items plus overflow gives 5
            // slots of 206.4; with no items and no overflow the float division yields infinity
            // without throwing, and nothing is laid out.
            float itemWidth = ((float)(width - this.getPaddingRight() - this.getPaddingLeft())) / ((float)slotCount);
            // 1 is View.LAYOUT_DIRECTION_RTL, read from the resource configuration rather than the
            // view's own resolved direction.
            boolean isRtl = this.getResources().getConfiguration().getLayoutDirection() == 1;
            Iterator itemIterator = this.itemViews.iterator();
            int index = 0;
            while(itemIterator.hasNext()) {
                View itemView = (TransparentView)itemIterator.next();
                if(itemView.getVisibility() == 0) {
                    if(isRtl) {
                        // Slots are mirrored from the right padding edge: index 0 in the example
                        // above gets right 1056 and left 850.
                        int x1 = width - this.getPaddingRight() - MathUtil.roundToInt(((float)index) * itemWidth);
                        itemView.layout(x1 - MathUtil.roundToInt(itemWidth), 0, x1, height);
                    }
                    else {
                        // Each left edge is rounded from index * itemWidth, so rounding errors do
                        // not accumulate; index 2 gives round(412.8) + 24 = 437 and right edge
                        // 643.
                        int x = MathUtil.roundToInt(((float)index) * itemWidth) + this.getPaddingLeft();
                        itemView.layout(x, 0, MathUtil.roundToInt(itemWidth) + x, height);
                    }

                    ++index;
                }
            }

            // After the loop index equals the number of visible items, so the overflow button
            // takes the last slot in reading direction.
            if(this.hasOverflowView) {
                if(isRtl) {
                    int x2 = width - this.getPaddingRight() - MathUtil.roundToInt(((float)index) * itemWidth);
                    int overflowLeft = x2 - MathUtil.roundToInt(itemWidth);
                    View overflowView = this.overflowView;
                    if(overflowView != null) {
                        overflowView.layout(overflowLeft, 0, x2, height);
                    }
                }
                else {
                    int x3 = MathUtil.roundToInt(((float)index) * itemWidth) + this.getPaddingLeft();
                    int overflowRight = MathUtil.roundToInt(itemWidth) + x3;
                    View overflowView2 = this.overflowView;
                    if(overflowView2 != null) {
                        overflowView2.layout(x3, 0, overflowRight, height);
                    }
                }
            }
        }
        finally {
            this.inLayout = false;
        }
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // -2 is WRAP_CONTENT; in that case the height becomes a dimension resource read once and
        // cached, while the width keeps the value from super.
        if(this.getLayoutParams().height == -2) {
            if(this.cachedHeight == 0) {
                this.cachedHeight = this.getResources().getDimensionPixelSize(2131165465);
            }

            this.setMeasuredDimension(this.getMeasuredWidth(), this.cachedHeight);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Every size change recomputes the column count from the new dimensions.
        this.updateColumnCount(w, h);
    }

    public final void setCompactMode(boolean value) {
        if(this.compactMode == value) {
            return;
        }

        this.compactMode = value;
        // Only left and right padding switch between the two values; top and bottom padding are
        // kept, and a relayout is requested because slot widths depend on padding.
        int padding = value ? this.compactPadding : this.normalPadding;
        int paddingTop = this.getPaddingTop();
        int paddingBottom = this.getPaddingBottom();
        this.setPadding(padding, paddingTop, padding, paddingBottom);
        this.updateColumnCount(this.getWidth(), this.getHeight());
        this.requestLayout();
    }

    public final void setMenuItemClickListener(MenuItem.OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public final void setOverflowMenuStateListener(Function2 listener) {
        this.overflowMenuStateListener = listener;
    }
}
