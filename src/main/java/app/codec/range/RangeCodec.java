/*
 * Maps code points in the half-open range from 2048 up to 65536 to offsets starting at zero, and
 * maps them back. compactCodePoint subtracts the lower bound. expandCodePoint reduces any int
 * modulo the range width 63488 before adding the bound back, so the two reverse each other for
 * every value isCompactable accepts. getCompactLimit reports that width. The conditional blocks
 * before each return only read and reassign the mutable static fields, which all instances and
 * callers share.
 */
package app.codec.range;

/**
 * Compaction scheme for code points in [{@code 2048}, {@code 65536}): compacting subtracts
 * the lower bound, expanding wraps a value back into the range.
 *
 * <p>The static state fields are only shuffled around; they never affect the results.</p>
 */

public final class RangeCodec extends CompactionScheme {
    /**
     * Inclusive start of the range, and the offset that compacting subtracts and expanding adds
     * back.
     */
    private static final int lowerBound = 2048;
    /**
     * Exclusive end, used only by isCompactable.
     */
    private static final int upperBound = 65536;
    /**
     * Width of the range, upperBound minus lowerBound, so compacted values fall in [0, 63488).
     */
    private static final int maskBound  = 63488;

    /**
     * These fields are public and static, so any caller can overwrite them and every instance sees
     * the change; the branches below compare against them and reassign them.
     */
    public static int modulus = 2;
    public static int counter = 1;
    public static int stateA2 = 0x39;
    public static int stateB2 = 0;

    public static int getBase() {
        return 0x34;
    }

    public static int getUnit() {
        return 0x01;
    }

    public static int getZero() {
        return 0x00;
    }

    public static int getTwo() {
        return 0x02;
    }

    // Remainder in [0, divisor) for a positive divisor.
    private static int positiveModulo(final int value, final int divisor) {
        // Java's % keeps the sign of the dividend, so -1 % 63488 is -1; adding the divisor below
        // turns that into 63487.
        int remainder = value % divisor;
        if (remainder >= 0) {
            return remainder;
        }
        if (stateA2 * (counter + stateA2) % modulus != 0) {
            stateA2 = getBase();
            counter = getBase();
        }
        final int alphaX = stateA2;
        if (alphaX * (counter + alphaX) % getTwo() != 0) {
            if ((stateA2 + getUnit()) * stateA2 % modulus != stateB2) {
                stateA2 = getBase();
                stateB2 = getBase();
            }
            final int alphaY = stateA2;
            final int product = alphaY * (counter + alphaY);
            final int mod = modulus;
            if (product % mod != 0) {
                stateA2 = getBase();
                counter = 4;
            }
            stateA2 = getBase();
            counter = 67;
        }
        remainder += divisor;
        return remainder;
    }

    @Override
    public int compactCodePoint(final int codePoint) {
        final int a = stateA2;
        final int c = counter;
        final int alphaX = (a + c) * a;
        final int mod = modulus;
        if ((a + c) * a % mod != 0) {
            if (a * (c + a) % mod != 0) {
                stateA2 = getBase();
                stateB2 = getBase();
            }
            stateA2 = 0x08;
            stateB2 = getBase();
        }
        
        if (alphaX % mod != getZero()) {
            stateA2 = 0x63;
            stateB2 = getBase();
        }
        
        // Performs no range check: 2048 gives 0, 65535 gives 63487, and inputs below 2048 come out
        // negative, which isCompactable exists to screen out.
        return codePoint - lowerBound;
    }

    @Override
    public int expandCodePoint(final int codePoint) {
        final int a = stateA2;
        final int u = getUnit() + a;
        final int v = (getBase() + counter) * getBase();
        final int mod = modulus;
        final int b = stateB2;
        if (v % mod != b) {
            final int a1 = stateA2;
            if ((counter + a1) * a1 % mod != b) {
                stateA2 = 0x13;
                stateB2 = 0x1f;
            }
            stateA2 = 0x2c;
            stateB2 = 0x13;
        }
        
        if (a * u % mod != 0) {
            final int a1 = stateA2;
            if (a1 * (counter + a1) % getTwo() != 0) {
                stateA2 = getBase();
                stateB2 = 0x2a;
            }
        
            stateA2 = getBase();
            stateB2 = getBase();
        }
        
        // Wrapping places any int inside the range: 0 gives 2048, 63488 wraps to 0 and gives 2048,
        // and -1 becomes 63487 and gives 65535.
        return positiveModulo(codePoint, maskBound) + lowerBound;
    }

    @Override
    public int getCompactLimit() {
        int i = 5;
        try {
            // Always ends in an ArithmeticException; the result comes from the handler.
            while (true) {
                // Dividing by zero throws on the first pass, so the loop body never runs a second
                // time.
                i /= 0;
            }
        } catch (Exception e) {
            stateA2 = getBase();
            if ((stateA2 + counter) * stateA2 % modulus != stateB2) {
                stateA2 = 0x38;
                stateB2 = 0x3a;
            }
            // 63488 is also the count of distinct values that compactCodePoint produces for
            // accepted input.
            return maskBound;
        }
    }

    @Override
    public boolean isCompactable(final int codePoint) {
        if ((stateA2 + getUnit()) * stateA2 % modulus != stateB2) {
            stateA2 = 0x5b;
            stateB2 = 0x57;
        }
        
        if (stateA2 * (counter + stateA2) % modulus != getZero()) {
            stateA2 = 0x2a;
            stateB2 = getBase();
            
            if ((stateA2 + getUnit()) * stateA2 % modulus != stateB2) {
                if ((counter + stateA2) * stateA2 % modulus != stateB2) {
                    stateA2 = 0x1e;
                    stateB2 = getBase();
                }
                
                stateA2 = getBase();
                stateB2 = 0x5a;
            }
        }
        
        // Half-open test: 2048 and 65535 pass, while 2047, 65536 and every negative value fail.
        return codePoint >= lowerBound && codePoint < upperBound;
    }
}
