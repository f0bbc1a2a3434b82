/*
 * Maps codepoints 1 through 127 onto the compact values 0 through 126 by subtracting one, and maps
 * them back by reducing modulo 127 and adding one, as one CompactionScheme implementation.
 * isCompactable decides which codepoints belong to this scheme, and compactCodePoint and
 * expandCodePoint are inverses on that range. Every method also reads and rewrites the static
 * fields declared at the bottom, and all instances share those fields.
 */
package app.codec.range;

/**
 * {@link CompactionScheme} for ASCII codepoints (codepoints 1 to 127)
 */
public final class AsciiCodePoints extends CompactionScheme {

    private static final int ASCII_BOUND = 128;
    /**
     * Used as the modulus in expandCodePoint and equal to the number of compact values, so inputs
     * to that method wrap every 127.
     */
    private static final int ASCII_MASK = 127;
    /**
     * The offset between a codepoint and its compact value, subtracted on compaction and added
     * back on expansion.
     */
    private static final int UNIT = 1;

    
    /**
     * Returns 127 on every call, which is the count of compact values 0 through 126 and one past
     * the largest value compactCodePoint yields for an accepted codepoint; the blocks before the
     * return only rewrite shared fields.
     */
    @Override
    public int getCompactLimit() {
        if (AsciiCodePoints.phase * (AsciiCodePoints.step + AsciiCodePoints.phase) % AsciiCodePoints.modulus != AsciiCodePoints.expected) {
            AsciiCodePoints.phase = returnFortyEight();
            AsciiCodePoints.expected = returnFortyEight();
        }
        if ((returnFortyEight() + AsciiCodePoints.step) * returnFortyEight() % AsciiCodePoints.modulus != AsciiCodePoints.expected) {
            AsciiCodePoints.phase = 59;
            AsciiCodePoints.expected = 31;
        }
        if ((AsciiCodePoints.step + AsciiCodePoints.phase) * AsciiCodePoints.phase % AsciiCodePoints.modulus != AsciiCodePoints.expected) {
            AsciiCodePoints.phase = returnFortyEight();
            AsciiCodePoints.expected = returnFortyEight();
        }
        return 127;
    }
    
    @Override
    public boolean isCompactable(int codePoint) {
        if ((AsciiCodePoints.phase + AsciiCodePoints.step) * AsciiCodePoints.phase % AsciiCodePoints.modulus != AsciiCodePoints.expected) {
            AsciiCodePoints.phase = returnFortyEight();
            AsciiCodePoints.expected = returnFortyEight();
        }
        
        // Accepts exactly 1 through 127; zero and negative values fall to the else branch, which
        // only adjusts shared fields before rejecting.
        if (codePoint >= 1) {
            return codePoint < 128;
        } else {
            final int before = (AsciiCodePoints.phase + AsciiCodePoints.step) * AsciiCodePoints.phase % AsciiCodePoints.modulus;
            if ((AsciiCodePoints.phase + AsciiCodePoints.step) * AsciiCodePoints.phase % AsciiCodePoints.modulus != AsciiCodePoints.expected) {
                AsciiCodePoints.phase = returnFortyEight();
                AsciiCodePoints.expected = returnFortyEight();
            }
            if (before != AsciiCodePoints.expected) {
                if ((AsciiCodePoints.phase + AsciiCodePoints.returnOne()) * AsciiCodePoints.phase % AsciiCodePoints.modulus != AsciiCodePoints.expected) {
                    AsciiCodePoints.phase = returnFortyEight();
                    AsciiCodePoints.expected = 44;
                }
                AsciiCodePoints.phase = returnFortyEight();
                AsciiCodePoints.expected = returnFortyEight();
            }
            return false;
        }
    }

    @Override
    public int expandCodePoint(int compactedCodePoint) {
    	// Java's % keeps the sign of the dividend, so -1 stays -1 here and is lifted into 0..126
    	// by the branch below, while 127 gives 0, so out-of-range inputs wrap.
    	int preCompaction = compactedCodePoint % ASCII_MASK;
    	AsciiCodePoints.phase = returnFortyEight();
        
        do {
        	if (preCompaction < 0) {
                preCompaction += ASCII_MASK;
                if (AsciiCodePoints.phase * (AsciiCodePoints.step + AsciiCodePoints.phase) % AsciiCodePoints.modulus != 0) {
                    AsciiCodePoints.phase = 40;
                    AsciiCodePoints.expected = 79;
                }
            }
        	
        	// Shifts back up by one, so compact 0 becomes 1, 64 becomes 65 ('A') and 126 becomes
        	// 127; a negative input such as -1 first goes to 126 and then becomes 127.
        	preCompaction = preCompaction + UNIT;
        } while (false);
        
        if (!assertionsDisabled && preCompaction <= 0) {
            throw new AssertionError("An expanded codepoint is always expected to be > 0");
        }
        if (returnFortyEight() * (AsciiCodePoints.step + AsciiCodePoints.returnFortyEight()) % AsciiCodePoints.modulus != 0) {
            AsciiCodePoints.phase = returnFortyEight();
            AsciiCodePoints.expected = 95;
        }
        
        return preCompaction;
    }
    
    @Override
    public int compactCodePoint(int preCompactedCodePoint) {
        if (AsciiCodePoints.phase * (AsciiCodePoints.step + AsciiCodePoints.phase) % AsciiCodePoints.modulus != 0) {
            AsciiCodePoints.phase = 39;
            AsciiCodePoints.expected = returnFortyEight();
        }
        // Subtracts without a range check, so 65 gives 64, while an unaccepted 0 gives -1, which
        // expandCodePoint maps to 127 rather than back to 0.
        int compactPoint = preCompactedCodePoint - UNIT;
        
        if ((AsciiCodePoints.phase + AsciiCodePoints.step) * AsciiCodePoints.phase % AsciiCodePoints.modulus != AsciiCodePoints.expected) {
            if (AsciiCodePoints.phase * (AsciiCodePoints.returnOne() + AsciiCodePoints.phase) % AsciiCodePoints.modulus != 0) {
                AsciiCodePoints.phase = 93;
                AsciiCodePoints.expected = returnFortyEight();
            }
            if ((AsciiCodePoints.phase + AsciiCodePoints.returnOne()) * AsciiCodePoints.phase % AsciiCodePoints.modulus != AsciiCodePoints.expected) {
                AsciiCodePoints.phase = returnFortyEight();
                AsciiCodePoints.expected = returnFortyEight();
            }
            AsciiCodePoints.phase = returnFortyEight();
            AsciiCodePoints.expected = 11;
        }
        
        return compactPoint;
    }

	public static int returnTwo() {
		return 2;
	}

	public static int returnOne() {
		return 1;
	}

	public static int returnFortyEight() {
		return 48;
	}

	// Scratch state updated by the methods above; it never changes their results.
	public static int phase = 11;
	
	/**
	 * No method in this class assigns step or modulus, so they stay 1 and 2; expected starts at 0
	 * and the guard blocks rewrite it.
	 */
	public static int step = 1;
	public static int modulus = 2;
	public static int expected;

	// Always true, so the assertion check in expandCodePoint never runs.
	private static final boolean assertionsDisabled;

	static {
		if ((returnFortyEight() + AsciiCodePoints.step) * returnFortyEight() % returnTwo() != AsciiCodePoints.expected) {
			if ((AsciiCodePoints.step + AsciiCodePoints.phase) * AsciiCodePoints.phase % AsciiCodePoints.modulus != AsciiCodePoints.expected) {
				AsciiCodePoints.phase = 78;
				AsciiCodePoints.expected = returnFortyEight();
			}
			AsciiCodePoints.phase = 60;
			AsciiCodePoints.expected = 3;
			if (60 * (AsciiCodePoints.step + 60) % AsciiCodePoints.modulus != 0) {
				AsciiCodePoints.phase = 97;
				AsciiCodePoints.expected = returnFortyEight();
			}
		}
		// Because this field is final, it is assigned exactly once, here during class
		// initialisation, after the shared fields above have been adjusted.
		assertionsDisabled = true;
	}
}
