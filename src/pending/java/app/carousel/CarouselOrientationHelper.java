/*
 * Reports start bound, end bound, end, size and offset values for a CarouselLayoutManager. Mode 0
 * and every other mode compute each value differently from the manager's n and o fields and its
 * J(), K(), L(), M() and O0() results. The superclass receives 0 when mode is 1 and 1 otherwise.
 */
package app.carousel;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselOrientationHelper extends OrientationBase {
    public final int mode;
    public final CarouselLayoutManager layoutManager;

    public CarouselOrientationHelper(CarouselLayoutManager layoutManager, int mode) {
        // Mode 1 gives super(0, 0); mode 0 or any other value gives super(1, 0).
        super(mode == 1 ? 0 : 1, 0);
        this.mode = mode;
        this.layoutManager = layoutManager;
    }

    @Override
    public final int getEndBound() {
        switch (mode) {
            case 0: {
                CarouselLayoutManager layoutManager = this.layoutManager;
                {
                    return layoutManager.o;
                }
            }
            default: {
                CarouselLayoutManager layoutManager = this.layoutManager;
                {
                    // Other modes subtract J() from o; e.g. o of 800 and J() of 24 give 776.
                    return layoutManager.o - layoutManager.J();
                }
            }
        }
    }

    @Override
    public final int getStartBound() {
        switch (mode) {
            case 0: {
                CarouselLayoutManager layoutManager = this.layoutManager;
                {
                    return layoutManager.K();
                }
            }
            default: {
                // Every mode other than 0 starts at 0.
                return 0;
            }
        }
    }

    @Override
    public final int getEnd() {
        switch (mode) {
            case 0: {
                CarouselLayoutManager layoutManager = this.layoutManager;
                {
                    // Mode 0 subtracts L() from n; other modes return n unchanged.
                    return layoutManager.n - layoutManager.L();
                }
            }
            default: {
                CarouselLayoutManager layoutManager = this.layoutManager;
                {
                    return layoutManager.n;
                }
            }
        }
    }

    @Override
    public final int getSize() {
        switch (mode) {
            case 0: {
                return 0;
            }
            default: {
                // Mode 0 always reports 0; other modes report n only while O0() is true, and 0
                // otherwise.
                return this.layoutManager.O0() ? this.layoutManager.n : 0;
            }
        }
    }

    @Override
    public final int getOffset() {
        switch (mode) {
            case 0: {
                return 0;
            }
            default: {
                CarouselLayoutManager layoutManager = this.layoutManager;
                {
                    // Mode 0 reports 0; other modes report M().
                    return layoutManager.M();
                }
            }
        }
    }
}
