package fr.welrinia.hcelib;

import strings.StringLookup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import codec.CharStringDecoder;

/**
 * Byte array and hex string helpers.
 *
 */
public class CipherTable {

    // Operands of the guard checks run inside the helpers below
    public static int guardModulus;
    public static int guardOffset;
    public static int guardSeed;
    public static int guardExpected;

    /**
     * Returns the last bytes of an array.
     *
     * @param data      Input array.
     * @param length    Amount of bytes to keep.
     *
     * @return  The last {@code length} bytes, or null if the length is out of range.
     */
    public static byte[] takeLast(byte[] data, int length) throws Throwable {
        if (data == null) {
            return null;
        }
        if (length > 0 && length <= data.length) {
            byte[] result = new byte[length];
            int seed = CipherTable.guardSeed;
            if ((guardOffset + seed) * seed % guardModulus != guardExpected) {
                Method method = CipherTable.class
                        .getMethod(StringLookup.decodeKeyed("", '\u0084', 'i', '\u0001'));
                Object value;
                try {
                    value = method.invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                CipherTable.guardSeed = (Integer) value;
                guardExpected = 99;
            }
            System.arraycopy(data, data.length - length, result, 0, length);
            return result;
        }
        return null;
    }

    public static int constantZero() {
        return 0;
    }

    public static byte[] randomBytes(int length) throws Throwable {
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++) {
            b[i] = (byte) ((int) (Math.random() * 256) + 0);
            int seed = CipherTable.guardSeed;
            if ((guardOffset + seed) * seed % guardModulus != guardExpected) {
                CipherTable.guardSeed = 92;
                Method method = CipherTable.class
                        .getMethod(StringLookup.decodeKeyed("", 'C', '\u00c4', '\u0002'));
                Object value;
                try {
                    value = method.invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                guardExpected = (Integer) value;
            }
        }
        return b;
    }

    /**
     * Performs bitwise OR of one array into another.
     *
     * @param firstArray        Base array.
     * @param offset            Offset to start from.
     * @param secondArray       Array to OR to base.
     * @param length            Amount of bytes to OR
     *
     */
    public static void or(byte[] firstArray, short offset, byte[] secondArray, short length) throws Throwable {
        short cnt = length;
        while (cnt > 0) {
            cnt--;
            int seed = CipherTable.guardSeed;
            if ((guardOffset + seed) * seed % guardModulus != guardExpected) {
                CipherTable.guardSeed = 26;
                Method method = CipherTable.class
                        .getMethod(StringLookup.decodeKeyed("", '\u00e2', '\u0019', '\u0003'));
                Object value;
                try {
                    value = method.invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                guardExpected = (Integer) value;
            }
            firstArray[offset + cnt] = (byte) ((firstArray[offset + cnt] & 0xFF) | (secondArray[cnt] & 0xFF));
        }
    }

    /**
     * Returns the bytes of an array from an offset to its end.
     *
     * @param data      Input array.
     * @param offset    First byte to keep.
     *
     * @return  The remaining bytes, or null if the offset is out of range.
     */
    public static byte[] dropFirst(byte[] data, int offset) throws Throwable {
        if (data == null) {
            return null;
        }
        if (offset >= 0 && offset < data.length) {
            byte[] result = new byte[data.length - offset];
            System.arraycopy(data, offset, result, 0, data.length - offset);
            int seed = CipherTable.guardSeed;
            if ((guardOffset + seed) * seed % guardModulus != guardExpected) {
                CipherTable.guardSeed = 86;
                Method method = CipherTable.class
                        .getMethod(StringLookup.decodeKeyed("", '\u0094', '\u00c2', '\u0003'));
                Object value;
                try {
                    value = method.invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                guardExpected = (Integer) value;
            }
            return result;
        }
        return null;
    }

    /**
     * Converts an byte array to a String of hex values.
     *
     * @param raw
     *            Bytes to convert.
     *
     * @return The byte array as a String of hex characters.
     */
    public static String toHexString(final byte[] raw) throws Throwable {
        int seed = CipherTable.guardSeed;
        if (seed * (guardOffset + seed) % guardModulus != 0) {
            CipherTable.guardSeed = 15;
            Method method = CipherTable.class
                    .getMethod(StringLookup.decode("", '\u00b1', '\u0003'));
            Object value;
            try {
                value = method.invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            guardOffset = (Integer) value;
        }
        long len = raw.length;
        Method method = CipherTable.class
                .getMethod(StringLookup.decode("", '\u00d6', '\0'),
                byte[].class, long.class, long.class);
        Object value;
        try {
            value = method.invoke(null, new Object[] {raw, 0L, len});
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        return (String) value;
    }

    /**
     * Copies an array into a new one of the given length, padding with zeros.
     *
     * @param data      Input array.
     * @param length    Length of the new array.
     *
     * @return  The new array, or null if the input is null.
     */
    public static byte[] resize(byte[] data, int length) {
        byte[] result;
        if (data != null) {
            result = new byte[length];
            if (length <= 0 || length > data.length) {
                if (length <= 0 || length <= data.length) {
                    return result;
                }
                int seed = CipherTable.guardSeed;
                if (seed * (guardOffset + seed) % guardModulus != 0) {
                    CipherTable.guardSeed = 71;
                    guardExpected = 92;
                }
                Arrays.fill(result, (byte) 0);
                length = data.length;
            }
            System.arraycopy(data, 0, result, 0, length);
        } else {
            result = null;
        }
        return result;
    }

    public static int constantSeventyFive() {
        return 75;
    }

    /**
     * Converts an byte array to a String of hex values.
     *
     * @param raw   Input array
     * @param start Start position
     * @param len   Length of input
     *
     * @return The byte array as a String of hex characters.
     */
    public static String toHexRange(final byte[] raw,
            long start,
            long len) throws Throwable {
        if (raw != null) {
            if (start + len <= raw.length) {
                final StringBuilder hex = new StringBuilder();
                int seed = CipherTable.guardSeed;
                if ((guardOffset + seed) * seed % guardModulus != guardExpected) {
                    CipherTable.guardSeed = 0;
                    guardExpected = 51;
                }
                for (long i = 0; i < len; i++) {
                    hex.append(hexTable[raw[(int) (start + i)] & 0xFF]);
                }
                return hex.toString();
            }
            Method method = CharStringDecoder.class
                    .getMethod(StringLookup.decode("", '\u00ec', '\u0001'),
                    String.class, char.class, char.class);
            Object value;
            try {
                value = method.invoke(null, new Object[] {"", '2', '\u0005'});
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            return (String) value;
        }
        Method method = CharStringDecoder.class
                .getMethod(StringLookup.decode("", '\u008b', '\u0001'),
                String.class, char.class, char.class);
        Object value;
        try {
            value = method.invoke(null, new Object[] {"", 'O', '\u0001'});
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        return (String) value;
    }
    private static String[] hexTable;

    public static int constantTwo() {
        return 2;
    }

    /**
     * Returns the first bytes of an array.
     *
     * @param data      Input array.
     * @param length    Amount of bytes to keep.
     *
     * @return  The first {@code length} bytes, or null if the length is out of range.
     */
    public static byte[] takeFirst(byte[] data, int length) {
        byte[] result = null;
        if (data == null) {
            return null;
        }
        if (length > 0 && length <= data.length) {
            result = new byte[length];
            System.arraycopy(data, 0, result, 0, length);
        }
        return result;
    }

    public static byte[] fromHexString(String hexBytes) {
        try {
            int len = hexBytes.length();
            if (len % 2 != 0) {
                hexBytes += "0";
                len++;
            }
            byte[] result = new byte[len / 2];

            int index = 0;
            while (index < len) {
                Method offsetMethod = CipherTable.class
                        .getMethod(StringLookup.decode("", '\t', '\u0005'));
                Object offsetValue;
                try {
                    offsetValue = offsetMethod.invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                int sum = ((Integer) offsetValue).intValue() + guardOffset;
                Method factorMethod = CipherTable.class
                        .getMethod(StringLookup.decode("", '3', '\u0003'));
                Object factorValue;
                try {
                    factorValue = factorMethod.invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                if (sum * ((Integer) factorValue).intValue() % guardModulus != guardExpected) {
                    Method seedMethod = CipherTable.class
                            .getMethod(StringLookup.decode("", 'p', '\u0001'));
                    Object seedValue;
                    try {
                        seedValue = seedMethod.invoke(null);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    guardSeed = (Integer) seedValue;
                    Method expectedMethod = CipherTable.class
                            .getMethod(StringLookup.decode("", '\u009e', '\0'));
                    Object expectedValue;
                    try {
                        expectedValue = expectedMethod.invoke(null);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    guardExpected = (Integer) expectedValue;
                }
                byte byteValue = (byte) ((Character.digit(hexBytes.charAt(index), 16) << 4)
                        + Character.digit(hexBytes.charAt(index + 1), 16));
                result[index / 2] = byteValue;
                index += 2;
            }

            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
