/*
 * Wraps one Component reference, fixed at construction.
 */
package mlkit.runtime;

import app.component.Component;

public final class ComponentHolder {
    public final Component component;

    public ComponentHolder(Component component) {
        this.component = component;
    }
}
