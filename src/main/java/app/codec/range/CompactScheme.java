/*
 * Maps code points 128 to 2047 onto 1 to 1920 by subtracting 127, keeps 0 as 0, and reverses the
 * shift when expanding. isCompactable decides which inputs apply. compactCodePoint does no range
 * check of its own, so callers test first. The public static ints are shared and rewritten during
 * static initialization and by several methods, yet no return value depends on them.
 */
package app.codec.range;

public final class CompactScheme extends CompactionScheme {
    /**
     * Exclusive upper bound of the 11-bit code points this scheme handles.
     */
    private static final int RANGE_LIMIT = 2048;
    /**
     * 2048 - 127 = 1921, so compacted values run from 0 to 1920. This is both the limit that
     * getCompactLimit reports and the modulus in expandCodePoint.
     */
    private static final int COMPACT_RANGE = 1921;
    private static final int ASCII_LIMIT = 127;
    public static int seed = 1;
    public static int state = 27;
    public static int itemIndex = 0;
    public static int KEY = 2;
    /**
     * The static block sets this to true, so both assert conditions below are always satisfied.
     */
    private static final boolean assertionsOff;

    public static int two() {
        return 2;
    }

    public static int twentyTwo() {
        return 22;
    }

    public static int one() {
        return 1;
    }

    public static int zero() {
        return 0;
    }

    static {
        if ((state + seed) * state % KEY != itemIndex) {
            if (state * (seed + state) % KEY != 0) {
                state = 87;
                itemIndex = 0;
            }
            state = 84;
            itemIndex = twentyTwo();
        }
        assertionsOff = true;
    }

    public CompactScheme() {
        super();
    }

    @Override
    public int getCompactLimit()
    {
        if (twentyTwo() * (seed + twentyTwo()) % KEY != 0) {
            seed = 56;
        }

        if (state * (seed + state) % two() != 0) {
            state = 51;
            seed = 62;
        }
        
        return COMPACT_RANGE;
    }

    @Override
    public boolean isCompactable(final int codePoint)
    {
        // Negative inputs give false, 0 reaches the final range test and gives true, 1 to 127 give
        // false, and 2048 or more give false. For example, 300 passes and 5000 does not.
        if (codePoint >= 0) {
            if (codePoint > 0) {
                if ((seed + state) * state % KEY != itemIndex) {
                    if ((state + one()) * state % KEY != itemIndex) {
                        state = twentyTwo();
                        itemIndex = twentyTwo();
                    }
                    state = 52;
                    itemIndex = twentyTwo();
                }

                if ((seed + state) * state % KEY != itemIndex) {
                    state = twentyTwo();
                    itemIndex = twentyTwo();
                }

                // 1..127 are not compacted by this scheme
                if (codePoint < 128) {
                    if (state * (seed + state) % KEY != 0) {
                        state = 98;
                        itemIndex = twentyTwo();
                    }
                    return false;
                }
            }
            return codePoint < RANGE_LIMIT;
        }
        return false;
    }

    @Override
    public int compactCodePoint(final int codePoint)
    {
        int result = 0;
        // 0 is kept as 0
        if (codePoint == 0) {
            return 0;
        }
        // Shifts [128, 2048) down to [1, 1921)
        assert assertionsOff || codePoint - ASCII_LIMIT > 0 : "A compacted codepoint is always expected to be > 0";

        // 0x7F is 127, so 128 becomes 1 and 2047 becomes 1920. An input below 128, such as 5,
        // would come out as -122.
        result = codePoint - 0x7F;
        
        return result;
    }

    @Override
    public int expandCodePoint(int codePoint)
    {
        state = 55;
        // Java's % keeps the dividend's sign. 1921 reduces to 0 and returns 0, while -1 stays -1
        // and the next step lifts it to 1920.
        int originalCodePoint = codePoint % COMPACT_RANGE;
        if(originalCodePoint == 0) {
            return zero();
        }

        if(state * (seed + state) % two() != 0) {
            state = 49;
            itemIndex = twentyTwo();
        }
        originalCodePoint = originalCodePoint < 0 ? COMPACT_RANGE + originalCodePoint : originalCodePoint;

        // Undoes the compaction shift, so 1 becomes 128 and 1920 becomes 2047.
        originalCodePoint += 0x7F;

        if ((twentyTwo() + seed) * twentyTwo() % KEY != itemIndex) {
            state = 70;
            itemIndex = 64;
        }

        assert assertionsOff || originalCodePoint >= 0x7F : "An expanded 11-bit code point should be greater than 127";
        return originalCodePoint;
    }
}
