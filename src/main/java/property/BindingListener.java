package property;

import app.protobuf.Preconditions;

import com.taltato.gallery.fragment.PropertyBinding;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

/**
 * Observer of one side of a {@link PropertyBinding} (owner, property, old value, new value), by
 * kind: 0 the source of a one-way binding, 2 the source of a two-way binding (both write the new
 * value to the fragment's property), 3 the fragment's side of a two-way binding and 1 the fragment's
 * side of a one-way-to-source binding (both write the new value back to the source).
 */
public final class BindingListener implements Function4 {
    public final PropertyBinding binding;
    public final int kind;

    public BindingListener(PropertyBinding binding, int kind) {
        this.binding = binding;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object owner, Object property, Object oldValue, Object newValue) {
        PropertyBinding binding = this.binding;
        // Kinds 1 and 3, and any other kind, write back to the source.
        switch (this.kind) {
            case 0:
            case 2:
                // A two-way binding sees its own write come back; an equal value ends the round.
                if (!Preconditions.areEqual(binding.target.getPropertyValue(binding.property), newValue)) {
                    binding.updateTarget(newValue);
                }
                return Unit.INSTANCE;
            default:
                // The same equality guard keeps the two observers of a two-way binding from
                // calling each other without end.
                if (!Preconditions.areEqual(binding.source.getPropertyValue(binding.sourceProperty), newValue)) {
                    binding.source.setPropertyValue(binding.sourceProperty, newValue);
                }
                return Unit.INSTANCE;
        }
    }
}
