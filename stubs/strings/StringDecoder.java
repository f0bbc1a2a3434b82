package strings;

/** Stand-in for the obfuscator's string decoder that hcelib imports: it decodes nothing and hands back its first argument unchanged. */
public final class StringDecoder {
    public static String decodeShort(String data, char a, char b) { return data; }
    public static String decode(String data, char a, char b) { return data; }
    public static String decode(String data, char a, char b, char c) { return data; }
    public static String decodeExtended(String data, char a, char b, char c) { return data; }
    public static String decodeName(String data, char a, char b) { return data; }
    public static String decodeNameKeyed(String data, char a, char b, char c) { return data; }
}
