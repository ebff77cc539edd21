package app.collection;

import java.util.function.LongUnaryOperator;

public final class FlagShifter implements LongUnaryOperator {

    @Override
    public final long applyAsLong(long operand) {
        // This operand is 0x7000000000000000 and cannot be shifted left again without overflow.
        if (operand == 8070450532247928832L)
            throw new IllegalStateException("Maximum value of flag reached.");

        return operand << 1;
    }
}
