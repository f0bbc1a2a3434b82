/*
 * Maps codepoints 65536 through 1114111 onto 0 through 1048575 by subtracting 65536, and maps them
 * back by reducing modulo 1048576 and adding 65536, as a CompactionScheme implementation.
 * isCompactable decides which codepoints belong here, and compactCodePoint and expandCodePoint are
 * inverses on that range. All instances share the static fields at the bottom, which are rewritten
 * during calls and at class initialisation. Because assertionsDisabled is set, compactCodePoint
 * returns at once without touching those fields.
 */
package app.codec.range;

/**
 * {@link CompactionScheme} for supplementary unicode planes.
 * 
 * The supplementary planes hold the 1,048,576 (2^20) codepoints from 65,536 up to 1,114,112.
 * Compaction shifts them down so that they fit into 0 .. 2^20 - 1.
 */
public final class SupplementaryCodePoints extends CompactionScheme {

    /**
     * The number of compact values and the modulus used by expandCodePoint.
     */
    private static final int PLANE_SIZE = 1048576;
    /**
     * One past U+10FFFF, the largest Unicode codepoint; isCompactable writes the same bound as a
     * literal.
     */
    private static final int CODE_POINT_LIMIT = 1114112;
    /**
     * The first codepoint after the Basic Multilingual Plane; it is subtracted on compaction and
     * added back on expansion.
     */
    private static final int SUPPLEMENTARY_OFFSET = 65536;

    
    /**
     * Returns 1048576 on every call, the count of compact values; the blocks before the return
     * only rewrite the shared fields.
     */
    @Override
    public int getCompactLimit() {
        final int check = (SupplementaryCodePoints.mutableState + SupplementaryCodePoints.scratchOne) * SupplementaryCodePoints.mutableState % SupplementaryCodePoints.scratchTwo;
        if (check != SupplementaryCodePoints.mutableFlag) {
            SupplementaryCodePoints.mutableState = 41;
            SupplementaryCodePoints.mutableFlag = 71;
        }
        // Compares the value computed before the first block with a flag that this block may just
        // have rewritten, so both blocks can run in a single call.
        if (check != SupplementaryCodePoints.mutableFlag) {
            SupplementaryCodePoints.mutableState = 57;
            SupplementaryCodePoints.mutableFlag = 66;
            final int probe = (SupplementaryCodePoints.scratchOne + 57) * 57 % SupplementaryCodePoints.scratchTwo;
            if (SupplementaryCodePoints.mutableState * (SupplementaryCodePoints.scratchOne + SupplementaryCodePoints.mutableState) % SupplementaryCodePoints.scratchTwo != 0) {
                SupplementaryCodePoints.mutableState = 34;
                SupplementaryCodePoints.mutableFlag = 67;
            }
            if (probe != returnZero()) {
                SupplementaryCodePoints.mutableState = returnThirty();
                SupplementaryCodePoints.mutableFlag = returnThirty();
            }
        }
        return PLANE_SIZE;
    }
    
    @Override
    public boolean isCompactable(int codePoint) {
        // Accepts 65536 through 1114111 inclusive; both out-of-range branches only adjust shared
        // fields and then return false.
        if (codePoint >= 1114112) {
            if (SupplementaryCodePoints.mutableState * (SupplementaryCodePoints.scratchOne + SupplementaryCodePoints.mutableState) % SupplementaryCodePoints.scratchTwo != SupplementaryCodePoints.mutableFlag) {
                if ((returnThirty() + SupplementaryCodePoints.scratchOne) * returnThirty() % returnTwo() != SupplementaryCodePoints.mutableFlag) {
                    SupplementaryCodePoints.mutableState = returnThirty();
                    SupplementaryCodePoints.mutableFlag = 50;
                }
                SupplementaryCodePoints.mutableState = 10;
                SupplementaryCodePoints.mutableFlag = 5;
            }
            if (SupplementaryCodePoints.mutableState * (SupplementaryCodePoints.scratchOne + SupplementaryCodePoints.mutableState) % returnTwo() != SupplementaryCodePoints.mutableFlag) {
                SupplementaryCodePoints.mutableState = returnThirty();
                SupplementaryCodePoints.mutableFlag = returnThirty();
            }
            return false;
        } else if (codePoint < 65536) {
            if (SupplementaryCodePoints.mutableState * (SupplementaryCodePoints.scratchOne + SupplementaryCodePoints.mutableState) % SupplementaryCodePoints.scratchTwo != 0) {
                SupplementaryCodePoints.mutableState = returnThirty();
                SupplementaryCodePoints.mutableFlag = 71;
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int expandCodePoint(int compactedCodePoint) {
        // Java's % keeps the sign of the dividend, so a negative input stays negative here and the
        // return line lifts it into 0..1048575.
        final int rem = compactedCodePoint % PLANE_SIZE; 
        
        if ((returnThirty() + SupplementaryCodePoints.scratchOne) * returnThirty() % returnTwo() != returnZero()) {
            SupplementaryCodePoints.mutableState = returnThirty();
            SupplementaryCodePoints.mutableFlag = returnThirty();
        }
        
        // For example, 0 gives 65536, 1048575 gives 1114111, 1048576 wraps to 65536, and -1
        // becomes 1048575 and then 1114111.
        return (rem < 0 ? rem + PLANE_SIZE : rem) + SUPPLEMENTARY_OFFSET;
    }
    
    @Override
    public int compactCodePoint(int preCompactedCodePoint) {
    	
    	// This is the path every call takes: 70000 gives 4464, and an unaccepted 65535 gives -1,
    	// which expandCodePoint turns into 1114111 rather than 65535.
    	if (assertionsDisabled) {
    		return preCompactedCodePoint - SUPPLEMENTARY_OFFSET;
    	}
    	
        if (SupplementaryCodePoints.mutableState * (SupplementaryCodePoints.scratchOne + SupplementaryCodePoints.mutableState) % returnTwo() != 0) {
            SupplementaryCodePoints.mutableState = 75;
            SupplementaryCodePoints.mutableFlag = 0;
        }
        
        if (preCompactedCodePoint < SUPPLEMENTARY_OFFSET) {
            final AssertionError error = new AssertionError("A pre-compacted codepoint should be greater than 65536");
            if (SupplementaryCodePoints.mutableState * (SupplementaryCodePoints.scratchOne + SupplementaryCodePoints.mutableState) % SupplementaryCodePoints.scratchTwo != 0) {
                SupplementaryCodePoints.mutableState = 62;
                SupplementaryCodePoints.mutableFlag = 86;
            }
            if (SupplementaryCodePoints.mutableState * (SupplementaryCodePoints.scratchOne + SupplementaryCodePoints.mutableState) % SupplementaryCodePoints.scratchTwo != 0) {
                SupplementaryCodePoints.mutableState = 9;
                SupplementaryCodePoints.mutableFlag = returnThirty();
            }
            throw error;
        }
        
        return preCompactedCodePoint - SUPPLEMENTARY_OFFSET;
    }

	public static int returnZero() {
		return 0;
	}

	public static int returnThirty() {
		return 30;
	}

	public static int returnOne() {
		return 1;
	}

	public static int returnTwo() {
		return 2;
	}

	// Scratch state updated by the methods above; it never changes their results.
	public static int mutableState = 96;
	/**
	 * No method in this class assigns scratchOne or scratchTwo, so they stay 1 and 2; mutableFlag
	 * starts at 0 and the guard blocks rewrite it.
	 */
	public static int scratchOne = 1;
	public static int scratchTwo = 2;
	public static int mutableFlag;

	// Always true, so the assertion check in compactCodePoint never runs.
	private static final boolean assertionsDisabled;

	static {
		final int seed = SupplementaryCodePoints.mutableState + returnOne();
		if (seed * SupplementaryCodePoints.mutableState % SupplementaryCodePoints.scratchTwo != SupplementaryCodePoints.mutableFlag) {
			final int thirty = returnThirty();
			if (thirty * (SupplementaryCodePoints.scratchOne + thirty) % SupplementaryCodePoints.scratchTwo != 0) {
				SupplementaryCodePoints.mutableState = 58;
				SupplementaryCodePoints.mutableFlag = returnThirty();
			}
			SupplementaryCodePoints.mutableState = 74;
			SupplementaryCodePoints.mutableFlag = 37;
			if ((74 + returnOne()) * SupplementaryCodePoints.mutableState % SupplementaryCodePoints.scratchTwo != SupplementaryCodePoints.mutableFlag) {
				final int reseed = returnThirty();
				SupplementaryCodePoints.mutableState = reseed;
				SupplementaryCodePoints.mutableFlag = 88;
				if ((SupplementaryCodePoints.scratchOne + reseed) * reseed % SupplementaryCodePoints.scratchTwo != 88) {
					SupplementaryCodePoints.mutableState = 96;
					SupplementaryCodePoints.mutableFlag = 29;
				}
			}
		}
		// Because this field is final, it is assigned exactly once, here during class
		// initialisation, after the shared fields above have been adjusted.
		assertionsDisabled = true;
	}
}
