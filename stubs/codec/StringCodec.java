package codec;

/** Stand-in for the obfuscator's codec class that hcelib names for reflection: it decodes nothing and has no members. */
public final class StringCodec {
}
