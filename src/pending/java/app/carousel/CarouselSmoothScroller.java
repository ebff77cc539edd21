/*
 * Works as a smooth scroller whose mode picks its behavior, with owner cast to suit. Mode 0 needs
 * a CarouselLayoutManager owner, returns zero dx and dy and a null scroll vector, and uses the
 * superclass for speed, timing and target handling. Mode 1 needs a ViewAligner owner, scrolls at a
 * fixed speed with duration capped at 100, and aligns the found view itself. Any other mode defers
 * to ViewScroller throughout.
 */
package app.carousel;

import app.recycler.ViewAligner;
import app.recycler.ViewScroller;

import app.scroll.ScrollAction;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselSmoothScroller extends ViewScroller {
    public final int mode;
    public final Object owner;

    public CarouselSmoothScroller(Object owner, Context context, int mode) {
        super(context);
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public int computeDx(View view, int i) {
        switch (mode) {
            case 0: {
                ((CarouselLayoutManager) owner).getClass();
                return 0;
            }
            default: {
                return super.computeDx(view, i);
            }
        }
    }

    @Override
    public int computeDy(View view, int i) {
        switch (mode) {
            case 0: {
                ((CarouselLayoutManager) owner).getClass();
                return 0;
            }
            default: {
                return super.computeDy(view, i);
            }
        }
    }

    @Override
    public float computeSpeedPerPixel(DisplayMetrics displayMetrics) {
        switch (mode) {
            case 1: {
                // Speed is 100 divided by densityDpi; e.g. at 400 dpi each pixel costs 0.25.
                return 100.0f / displayMetrics.densityDpi;
            }
            default: {
                return super.computeSpeedPerPixel(displayMetrics);
            }
        }
    }

    @Override
    public int computeTimeForDistance(int i) {
        switch (mode) {
            case 1: {
                // Caps the superclass time at 100, so long distances take no longer than short
                // ones beyond that point.
                return Math.min(100, super.computeTimeForDistance(i));
            }
            default: {
                return super.computeTimeForDistance(i);
            }
        }
    }

    @Override
    public PointF computeScrollVectorForPosition(int i) {
        switch (mode) {
            case 0: {
                ((CarouselLayoutManager) owner).getClass();
                return null;
            }
            default: {
                return super.computeScrollVectorForPosition(i);
            }
        }
    }

    @Override
    public void onTargetFound(View view, ScrollAction action) {
        switch (mode) {
            case 1: {
                ViewAligner aligner = (ViewAligner) owner;
                // Gets the distance needed to align the view, with index 0 as dx and index 1 as
                // dy.
                int[] array = aligner.calculateDistanceToView(aligner.recyclerView.getLayoutManager(), view);
                int n = array[0];
                int dy = array[1];
                // Bases the duration on the larger axis distance, then divides by 0.3356 and
                // rounds up; e.g. a capped time of 100 gives ceil(297.97) = 298.
                int n3 = (int) Math.ceil(this.computeTimeForDistance(Math.max(Math.abs(n), Math.abs(dy))) / 0.3356);
                // A duration of zero leaves action unchanged, so no scroll step is set.
                if (n3 > 0) {
                    DecelerateInterpolator interpolator = this.interpolator;
                    {
                        action.dx = n;
                        action.dy = dy;
                        action.time = n3;
                        action.interpolator = interpolator;
                        action.changed = true;
                    }
                }
            }
            break;
            default: {
                super.onTargetFound(view, action);
            }
            break;
        }
    }
}
