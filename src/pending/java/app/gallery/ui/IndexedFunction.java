package app.gallery.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * A two-argument callback chosen by kind. Kind 8 is a SimpleMenu's item-visibility callback: it
 * receives the item and its new visible flag and keeps the menu's count of visible items.
 */
public final class IndexedFunction implements Function2 {
    public final int kind;
    public final Object owner;

    public IndexedFunction(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object item, Object value) {
        switch (this.kind) {
            case 8: {
                SimpleMenu menu = (SimpleMenu) this.owner;
                if ((Boolean) value) {
                    menu.visibleItemCount++;
                } else {
                    menu.visibleItemCount--;
                }
                return Unit.INSTANCE;
            }
            default:
                throw new IllegalStateException("Unknown kind of indexed function: " + this.kind);
        }
    }
}
