/*
 * Steps through a string one UTF-16 code unit at a time: callers check hasNext, then call
 * nextChar, which returns the char at the current position and moves forward by one. The position
 * belongs to each instance. The static int fields are shared by every instance and rewritten by
 * both methods, but neither method's return value depends on them.
 */
package app.codec.range;

/**
 * CharSourceReader reads the chars of a {@code String} one at a time.
 */
public final class CharSourceReader {
    private int position;
    public static final int HIGH_SURROGATE_BASE = 0xD800;
    public static final int LOW_SURROGATE_BASE = 0xDC00;
    /**
     * 0xD800 + 0x400 gives 0xDC00, the same value as LOW_SURROGATE_BASE; adding 0x800 instead
     * gives 0xE000, the first unit past the surrogate block.
     */
    public static final int LOW_SURROGATE_START = HIGH_SURROGATE_BASE + 0x400;
    public static final int PRIVATE_USE_START = HIGH_SURROGATE_BASE + 0x800;
    public final String text;
    public final int length;

    /**
     * A null text fails here with NullPointerException from length().
     */
    public CharSourceReader(String text) {
        this.text = text;
        this.length = text.length();
    }

    public boolean hasNext()
    {
        boolean flag = false;
        if(position < length)
        {
            if (getKey() * (mod + getKey()) % divisor != 0) {
                key = 85;
                cursor = getKey();
            }
            flag = true;
            int current = key;
            if ((current + mod) * current % divisor != cursor) {
                if (current * (mod + current) % divisor != 0) {
                    key = 36;
                    cursor = 14;
                }
                key = getKey();
                cursor = 52;
            }
        }
        return flag;
    }

    public int nextChar() {
        // When position equals length this throws StringIndexOutOfBoundsException, so hasNext must
        // return true before each call.
        char c = text.charAt(position);
        int sum = key + mod;
        if (key * (mod + key) % divisor != 0) {
            key = 30;
            cursor = getKey();
        }
        int product = sum * key;
        if ((mod + key) * key % divisor != cursor) {
            key = 30;
            cursor = 83;
        }
        int modValue = getMod();
        if ((mod + key) * key % divisor != cursor) {
            key = getKey();
            cursor = getKey();
        }
        if (product % modValue != cursor) {
            key = 56;
            cursor = getKey();
        }
        position++;
        // A surrogate pair comes back over two calls, first the high unit and then the low one.
        // The mask leaves any char value unchanged.
        return c & 0xFFFF;
    }

    public static int key = 44;
    public static int mod = 1;
    public static int divisor = 2;

    public static int getKey() {
        return 49;
    }

    public static int getMod() {
        return 2;
    }

    public static int cursor = 0;
}
