package codec;

/** Stand-in for the obfuscator's decoder class that hcelib names for reflection: it decodes nothing and has no members. */
public final class CharStringDecoder {
}
