/*
 * Lets the entry activity republish its toolbar bottom whenever it is called back with a toolbar
 * container. Each instance pairs the activity with an id, but every id runs the same code.
 * publishToolbarBottom takes no arguments, so the container only has to be a non-null
 * ToolbarContainer.
 */
package app.entry.callbacks;

import com.taltato.gallery.activity.EntryActivity;
import com.taltato.gallery.view.ToolbarContainer;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

import app.property.PropertyKey;

import app.protobuf.Preconditions;

// ─── ToolbarLayoutListener (Function1) ────────────────────────────────────────

// Publishes the toolbar bottom position of the activity for the given toolbar container.
public final class ToolbarLayoutListener implements Function1 {
    public final EntryActivity activity;
    /**
     * Selects a case of invoke; ids 0 to 4 and the default branch are identical, so any integer
     * gives the same behaviour.
     */
    public final int id;

    public ToolbarLayoutListener(EntryActivity entryActivity, int i) {
        this.activity = entryActivity;
        this.id = i;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;

        EntryActivity entryActivity = this.activity;
        int i = this.id;

        // The cast comes before the switch, so an argument of another type throws
        // ClassCastException whatever the id.
        ToolbarContainer toolbarContainer = (ToolbarContainer) obj;

        switch (i) {
            case 0:
                PropertyKey propertyKey = EntryActivity.isHdrEnabledProperty;

                // The checked container is not passed on; its only role in each case is to pass
                // this check before publishToolbarBottom runs and Unit.INSTANCE is returned.
                Preconditions.checkNotNullParameter(toolbarContainer, "it");
                entryActivity.publishToolbarBottom();
                return unit;
            case 1:
                PropertyKey propertyKey2 = EntryActivity.isHdrEnabledProperty;

                Preconditions.checkNotNullParameter(toolbarContainer, "it");
                entryActivity.publishToolbarBottom();
                return unit;
            case 2:
                PropertyKey propertyKey3 = EntryActivity.isHdrEnabledProperty;

                Preconditions.checkNotNullParameter(toolbarContainer, "it");
                entryActivity.publishToolbarBottom();
                return unit;
            case 3:
                PropertyKey propertyKey4 = EntryActivity.isHdrEnabledProperty;

                Preconditions.checkNotNullParameter(toolbarContainer, "it");
                entryActivity.publishToolbarBottom();
                return unit;
            case 4:
                PropertyKey propertyKey5 = EntryActivity.isHdrEnabledProperty;

                Preconditions.checkNotNullParameter(toolbarContainer, "it");
                entryActivity.publishToolbarBottom();
                return unit;
            default:
                PropertyKey propertyKey6 = EntryActivity.isHdrEnabledProperty;

                Preconditions.checkNotNullParameter(toolbarContainer, "it");
                entryActivity.publishToolbarBottom();
                return unit;
        }
    }
}
