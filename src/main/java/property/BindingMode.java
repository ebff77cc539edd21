package property;

/**
 * Direction of a property binding (com.taltato.gallery.fragment.PropertyBinding switches on the
 * ordinal): ONE_WAY copies the source into the target, TWO_WAY copies both ways, and
 * ONE_WAY_TO_SOURCE copies the target back into the source.
 */
public enum BindingMode {
    /**
     * PropertyBinding switches on the ordinal, so reordering these constants changes how bindings
     * behave.
     */
    ONE_WAY,
    TWO_WAY,
    ONE_WAY_TO_SOURCE
}
