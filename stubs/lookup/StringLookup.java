package lookup;

/** Stand-in for the obfuscator's string decoder that hcelib imports: it decodes nothing and hands back its first argument unchanged. */
public final class StringLookup {
    public static String decode(String data, char a, char b) { return data; }
    public static String decodeWithKey(String data, char a, char b, char c) { return data; }
}
