package app.entry.callbacks;

import com.taltato.gallery.activity.EntryActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * A reference to one of the entry activity's "opened" callbacks, run when an open animation ends;
 * kind picks the method: 0 face group grid, 1 search, 2 media set filmstrip, 3 media set grid,
 * 4 scene group grid.
 */
public final class ActivityMethodReference extends FunctionReferenceImpl implements Function0 {
    public final int kind;

    public ActivityMethodReference(int arity, Object receiver, Class owner, String name, String signature, int kind) {
        super(arity, receiver, owner, name, signature, 0);
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // The receiver must be an EntryActivity, or this cast throws ClassCastException.
        EntryActivity activity = (EntryActivity) this.receiver;
        switch (this.kind) {
            case 0:
                activity.onFaceGroupMediaSetGridOpened();
                break;
            case 1:
                activity.onMediaSearchOpened();
                break;
            case 2:
                activity.onMediaSetFilmstripOpened();
                break;
            case 3:
                activity.onMediaSetMediaGridOpened();
                break;
            // Kind 4 and any other unlisted kind land here, so an unknown kind opens the scene
            // group grid instead of failing.
            default:
                activity.onSceneGroupMediaSetGridOpened();
                break;
        }
        // Function0 must return an object, so Unit stands for "no result".
        return Unit.INSTANCE;
    }
}
