package names;

/** Stand-in for the obfuscator's string decoder that hcelib imports: it decodes nothing and hands back its first argument unchanged. */
public final class MethodNameDecoder {
    public static String decode(String data, char a, char b) { return data; }
    public static String decodeKeyed(String data, char a, char b, char c) { return data; }
}
