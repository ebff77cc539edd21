/*
 * A per-entry callback that adds each count into the owner's monthCounts by month slot. It also
 * records, in the shared IntRef, the count of the one chosen pair of index and month.
 */
package app.gallery.filter;

import com.taltato.gallery.lifecycle.MediaSearchViewModel;

public final class YearCountUpdater implements kotlin.jvm.functions.Function3 {
    public final int targetMonth;
    public final MediaSearchViewModel owner;
    public final int targetIndex;
    public final kotlin.jvm.internal.Ref.IntRef result;

    public YearCountUpdater(MediaSearchViewModel mediaSearchViewModel, int i, int i2, kotlin.jvm.internal.Ref.IntRef intRef) {
        this.owner = mediaSearchViewModel;
        this.targetIndex = i;
        this.targetMonth = i2;
        this.result = intRef;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // The arguments are an index, a slot in monthCounts and a count. For (2, 5, 7),
        // monthCounts[5] grows by 7, and if targetIndex is 2 and targetMonth is 5, result becomes
        // 7.
        int iIntValue = ((Integer) obj).intValue();
        int iIntValue2 = ((Integer) obj2).intValue();
        int iIntValue3 = ((Integer) obj3).intValue();
        int[] iArr = this.owner.monthCounts;
        iArr[iIntValue2] = iArr[iIntValue2] + iIntValue3;
        if (iIntValue == this.targetIndex && iIntValue2 == this.targetMonth) {
            this.result.element = iIntValue3;
        }
        // TRUE is returned on every call, whether or not the pair matched.
        return Boolean.TRUE;
    }
}
