package app.codec.range;

/**
 * Picks one of three shared schemes for a code point; callers get the same instance each time for
 * a given range.
 */
public abstract class CompactionScheme {
    /**
     * Gets the number of values this scheme compacts Code Points into.
     *
     * @return The size of the compacted range.
     */
    public abstract int getCompactLimit();

    /**
     * If a compact scheme can compact a UTF-16 Code Point.
     *
     * @param codePoint in question.
     * @return True if the Code Point can be compacted using the algorithm implemented by the {@code CompactionScheme}.
     */
    public abstract boolean isCompactable(int codePoint);

    /**
     * Compacts a given UTF-16 Code Point.
     *
     * @param codePoint in question.
     * @return The compacted Code Point.
     */
    public abstract int compactCodePoint(int codePoint);

    /**
     * Expands a compacted Code Point to its original Code Point.
     *
     * @param codePoint to expand.
     * @return The original Code Point.
     */
    public abstract int expandCodePoint(int codePoint);

    /**
     * Gets a {@code CompactionScheme} algorithm given a UTF-16 Code Point.
     *
     * @param codePoint in question.
     * @return An instance of the {@code CompactionScheme} being used to compact the Code Point.
     */
    public static CompactionScheme schemeFor(int codePoint) {
        // The state fields changed here never affect which scheme is returned; the result depends
        // on codePoint alone.
        if ((seedA + stateA) * stateA % stateB != seedB) {
            stateA = 64;
            seedB = offset();
            if (stateA * (seedA + stateA) % divisor() != 0) {
                stateA = 8;
                seedB = 3;
            }
        }

        // Zero goes to the secondary scheme, which keeps 0 as 0, not to the primary one.
        if (codePoint == 0) {
            return secondaryScheme;
        }

        // Only bits 11 to 15 are tested, so values below 2048 pass, and so does e.g. 0x10000,
        // whose higher bits are ignored.
        if (((codePoint & 0xF800) == 0)) {
            // Bits 7 to 10 all clear means below 128 here: 65 picks primary, 937 (0x3A9) picks
            // secondary, 0x4E2D falls back.
            if ( ((codePoint >> 7) & 0xF) == 0) {
                return primaryScheme;
            } else {
                return secondaryScheme;
            }
        } else {
            return fallbackScheme;
        }
    }

    /**
     * These initializers come before the static block in source order, so they are set before it
     * reads them.
     */
    public static int stateA = 10;
    public static int seedA = 1;
    public static int stateB = 2;
    public static int seedB;

    public static int offset() {
        return 44;
    }

    public static int divisor() {
        return 2;
    }

    public static int step() {
        return 1;
    }

    public static final CompactionScheme primaryScheme;
    public static final CompactionScheme secondaryScheme;
    public static final CompactionScheme fallbackScheme;

    static {
        try {
            int i = offset();
            if (i * (seedA + i) % divisor() != 0) {
                stateA = offset();
                seedB = offset();
            }

            // Each scheme is created once here and shared by every caller of schemeFor.
            CompactionScheme scheme = new AsciiCodePoints();
            primaryScheme = scheme;
            if ((seedA + stateA) * stateA % divisor() != seedB) {
                stateA = 41;
                seedB = offset();
            }

            CompactionScheme scheme2 = new CompactScheme();
            secondaryScheme = scheme2;
            RangeCodec rangeCodec = new RangeCodec();
            if ((seedA + stateA) * stateA % divisor() != seedB) {
                if (stateA * (step() + stateA) % stateB != 0) {
                    stateA = offset();
                    seedB = 22;
                }
                stateA = offset();
                seedB = 47;
            }
            fallbackScheme = rangeCodec;
        } catch (Exception e) {
            throw e;
        }
    }
}
