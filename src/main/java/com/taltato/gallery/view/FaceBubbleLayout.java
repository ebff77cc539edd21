/*
 * Positions up to seven child views as square bubbles in fixed arrangements chosen by child count.
 * The constructor reads seven pixel sizes from dimension resources into bubbleSizes and fills one
 * list of FaceBubbleMetrics per child count, each entry exposing a size and an x and y offset; the
 * landscape lists copy the portrait entries. onMeasure sizes each child exactly to its entry's
 * size and sizes the layout to the bounding box of all bubbles around a central origin. onLayout
 * then centres the arrangement in the actual bounds, scaling offsets down when less space was
 * granted than measured.
 */
package com.taltato.gallery.view;

import app.util.MathUtil;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.gallery.ui.FaceBubbleMetrics;

import java.util.ArrayList;

import com.taltato.gallery.view.BubbleSizeList;

import app.protobuf.Preconditions;

public final class FaceBubbleLayout extends ViewGroup {
    /**
     * Indexed by child count minus one, like portraitBubbles; which of the two is used is fixed at
     * construction by isPortrait.
     */
    public final ArrayList[] landscapeBubbles;
    public final boolean isPortrait;
    public final Rect tempRect;
    public final ArrayList[] portraitBubbles;
    public final BubbleSizeList bubbleSizes;

    public FaceBubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Preconditions.g(context, "context");
        Preconditions.g(attrs, "attrs");
        // Seven buckets, one for each child count from one to seven.
        ArrayList[] buckets = new ArrayList[7];
        for (int i = 0; i < 7; i++) {
            buckets[i] = new ArrayList();
        }
        landscapeBubbles = buckets;
        ArrayList[] buckets_1 = new ArrayList[7];
        for (int i = 0; i < 7; i++) {
            buckets_1[i] = new ArrayList();
        }
        portraitBubbles = buckets_1;
        bubbleSizes = new BubbleSizeList();
        // 2 is Configuration.ORIENTATION_LANDSCAPE, so every other orientation value, including
        // undefined, selects the portrait lists.
        isPortrait = getResources().getConfiguration().orientation != 2;
        tempRect = new Rect();
        Resources res = getResources();
        bubbleSizes.add(res.getDimensionPixelSize(2131165363));
        bubbleSizes.add(res.getDimensionPixelSize(2131165364));
        bubbleSizes.add(res.getDimensionPixelSize(2131165365));
        bubbleSizes.add(res.getDimensionPixelSize(2131165366));
        bubbleSizes.add(res.getDimensionPixelSize(2131165367));
        bubbleSizes.add(res.getDimensionPixelSize(2131165368));
        bubbleSizes.add(res.getDimensionPixelSize(2131165369));
        // Bubble arrangements for 1 to 7 faces, indexed by face count minus one
        portraitBubbles[0].add(new FaceBubbleMetrics(this, 0, 0f, 0f));
        ArrayList bucket = portraitBubbles[1];
        bucket.add(new FaceBubbleMetrics(this, 0, -0.55f, 0f));
        bucket.add(new FaceBubbleMetrics(this, 0, 0.55f, 0f));
        ArrayList bucket_1 = portraitBubbles[2];
        bucket_1.add(new FaceBubbleMetrics(this, 0, 0f, 0f));
        bucket_1.add(new FaceBubbleMetrics(this, 3, -1f, 0f));
        bucket_1.add(new FaceBubbleMetrics(this, 3, 1f, 0f));
        ArrayList bucket3 = portraitBubbles[3];
        bucket3.add(new FaceBubbleMetrics(this, 1, -0.8f, 0.3f));
        bucket3.add(new FaceBubbleMetrics(this, 1, 0.8f, -0.3f));
        bucket3.add(new FaceBubbleMetrics(this, 5, -0.2f, -0.53f));
        bucket3.add(new FaceBubbleMetrics(this, 5, 0.2f, 0.53f));
        ArrayList bucket4 = portraitBubbles[4];
        bucket4.add(new FaceBubbleMetrics(this, 2, -1.1f, -0.45f));
        bucket4.add(new FaceBubbleMetrics(this, 2, 0f, -0.45f));
        bucket4.add(new FaceBubbleMetrics(this, 2, 1.1f, -0.45f));
        bucket4.add(new FaceBubbleMetrics(this, 2, -0.55f, 0.5f));
        bucket4.add(new FaceBubbleMetrics(this, 2, 0.55f, 0.5f));
        ArrayList bucket_2 = portraitBubbles[5];
        bucket_2.add(new FaceBubbleMetrics(this, 2, -0.32f, -0.45f));
        bucket_2.add(new FaceBubbleMetrics(this, 2, 0.32f, 0.45f));
        bucket_2.add(new FaceBubbleMetrics(this, 4, -1.53f, -0.25f));
        bucket_2.add(new FaceBubbleMetrics(this, 4, 0.8f, -0.57f));
        bucket_2.add(new FaceBubbleMetrics(this, 4, -0.8f, 0.57f));
        bucket_2.add(new FaceBubbleMetrics(this, 4, 1.53f, 0.25f));
        ArrayList bucket_3 = portraitBubbles[6];
        bucket_3.add(new FaceBubbleMetrics(this, 2, 0f, -0.45f));
        bucket_3.add(new FaceBubbleMetrics(this, 2, -0.55f, 0.45f));
        bucket_3.add(new FaceBubbleMetrics(this, 2, 0.55f, 0.45f));
        bucket_3.add(new FaceBubbleMetrics(this, 4, -1.21f, -0.5f));
        bucket_3.add(new FaceBubbleMetrics(this, 4, 1.21f, -0.5f));
        bucket_3.add(new FaceBubbleMetrics(this, 6, -2.22f, 0.46f));
        bucket_3.add(new FaceBubbleMetrics(this, 6, 2.22f, 0.46f));
        // Landscape starts with the same arrangements as portrait
        ArrayList[] landscape = landscapeBubbles;
        int index = 0;
        // addAll copies references, so both orientations share the same FaceBubbleMetrics objects
        // and any change to an entry shows up in both.
        for (ArrayList arrayList : landscape) {
            arrayList.addAll(portraitBubbles[index++]);
        }
    }


    @Override
    public final void onLayout(boolean changed, int relLeft, int relTop, int relRight, int relBottom) {
        // Children past the seventh are neither measured nor positioned by this layout.
        int count = Math.min(7, this.getChildCount());
        if(count == 0) {
            return;
        }

        // Centre in the layout's own coordinates: addition binds before the shift, so left 100 and
        // right 500 give (600 >> 1) - 100 = 200.
        int centerX = (relLeft + relRight >> 1) - relLeft;
        int centerY = (relTop + relBottom >> 1) - relTop;
        // Ratios are capped at 1, so offsets shrink when less space is granted than measured but
        // never grow; measured width 600 laid out at 300 gives 0.5, turning a marginX of 80 into
        // 40.
        float wRatio = Math.min(1.0f, ((float)(relRight - relLeft)) / ((float)this.getMeasuredWidth()));
        float hRatio = Math.min(1.0f, ((float)(relBottom - relTop)) / ((float)this.getMeasuredHeight()));
        // count is between 1 and 7 here, so count - 1 always indexes an existing bucket.
        ArrayList bubbles = this.isPortrait ? this.portraitBubbles[count - 1] : this.landscapeBubbles[count - 1];

        for(int i = 0; i < count; ++i) {
            View child = this.getChildAt(i);
            Object item = bubbles.get(i);
            Preconditions.f(item, "get(...)");
            FaceBubbleMetrics faceBubble = (FaceBubbleMetrics)item;
            int size = faceBubble.size;
            Rect rect = this.tempRect;
            // The square starts at the centre and is shifted back by half its size plus the scaled
            // offset, e.g. size 100, centre x 200 and scaled marginX 40 give left 190 and right
            // 290.
            rect.set(centerX, centerY, centerX + size, centerY + size);
            rect.offset(-(rect.width() >> 1) + MathUtil.roundToInt(((float)faceBubble.marginX) * wRatio),
            -(rect.height() >> 1) + MathUtil.roundToInt(((float)faceBubble.marginY) * hRatio));
            child.layout(rect.left, rect.top, rect.right, rect.bottom);
            // Z falls with index, so the first child draws over the later ones; with three
            // children the Z values are 3, 2 and 1.
            child.setZ(((float)(count - i)));
        }

    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        // The default size from super is what a zero-child layout keeps and what the default mode
        // branches fall back to.
        super.onMeasure(widthSpec, heightSpec);
        int count = Math.min(7, this.getChildCount());
        if(count == 0) {
            return;
        }

        ArrayList arr = this.isPortrait ? this.portraitBubbles[count - 1] : this.landscapeBubbles[count - 1];
        for(int i = 0; i < count; ++i) {
            int childSize = ((FaceBubbleMetrics)arr.get(i)).size;
            // 1073741824 is MeasureSpec.EXACTLY, so each child is forced to a square of its
            // entry's size whatever it asks for.
            this.getChildAt(i).measure(View.MeasureSpec.makeMeasureSpec(childSize, 1073741824), View.MeasureSpec.makeMeasureSpec(childSize, 1073741824));
        }

        // Bounds start at zero, so the central origin is always inside the box even when every
        // bubble lies to one side of it.
        int l = 0;
        int t = 0;
        int r = 0;
        int b = 0;
        for(int i = 0; i < count; ++i) {
            Object item = arr.get(i);
            Preconditions.f(item, "get(...)");
            FaceBubbleMetrics bubble = (FaceBubbleMetrics)item;
            Rect rect = this.tempRect;
            int size = bubble.size;
            rect.set(0, 0, size, size);
            // Offsets are unscaled here: size 100 with offsets (40, -20) yields the rect (-10,
            // -70, 90, 30), widening the box to include it.
            rect.offset(-(rect.width() >> 1) + bubble.marginX, -(rect.height() >> 1) + bubble.marginY);
            l = Math.min(l, rect.left);
            r = Math.max(r, rect.right);
            t = Math.min(t, rect.top);
            b = Math.max(b, rect.bottom);
        }
        
        // AT_MOST caps the bubble extent at the spec size, UNSPECIFIED takes the full extent and
        // EXACTLY takes the spec size; e.g. bubbles spanning -120 to 150 need 270.
        int width = View.MeasureSpec.getMode(widthSpec);
        switch (width) {
            case View.MeasureSpec.AT_MOST:{
                width = Math.min(r - l, View.MeasureSpec.getSize(widthSpec));
                break;
            }
            case View.MeasureSpec.UNSPECIFIED:{
                width = r - l;
                break;
            }
            case View.MeasureSpec.EXACTLY: {
                width = View.MeasureSpec.getSize(widthSpec);
                break;
            }
            default: {
                width = this.getMeasuredWidth();
                break;
            }
        }
        
        // Height follows the same mode rules as width, using the vertical extent b - t.
        int height = View.MeasureSpec.getMode(heightSpec);
        switch (height) {
            case View.MeasureSpec.AT_MOST:{
                height = Math.min(b - t, View.MeasureSpec.getSize(heightSpec));
                break;
            }
            case View.MeasureSpec.UNSPECIFIED:{
                height = b - t;
                break;
            }
            case View.MeasureSpec.EXACTLY: {
                height = View.MeasureSpec.getSize(heightSpec);
                break;
            }
            default: {
                height = this.getMeasuredHeight();
                break;
            }
        }
        
        this.setMeasuredDimension(width, height);
    }
}
