/*
 * A Runnable for a FaceGroupSet whose kind picks the action. Kind 0 refreshes the set; any other
 * kind clears its refresh-pending flag, but only while the set is using cached state and is not
 * drained.
 */
package app.media2;

public final class RunnableTask implements Runnable {
    public final int kind;
    public final FaceGroupSet owner;

    public RunnableTask(FaceGroupSet faceGroupSet, int i) {
        this.kind = i;
        this.owner = faceGroupSet;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                this.owner.refresh();
                return;
            default:
                FaceGroupSet faceGroupSet = this.owner;
                if (!faceGroupSet.usingCachedState || faceGroupSet.isDrained()) {
                    return;
                }
                faceGroupSet.setRefreshPending(false);
                return;
        }
    }
}
