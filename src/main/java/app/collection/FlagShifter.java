package app.collection;

import java.util.function.LongUnaryOperator;

public final class FlagShifter implements LongUnaryOperator {

    @Override
    public final long applyAsLong(long operand) {
        // This operand is 0x4000000000000000 and cannot be shifted left again without overflow.
        if (operand == 4611686018427387904L)
            throw new IllegalStateException("Maximum value of flag reached.");

        return operand << 1;
    }
}
