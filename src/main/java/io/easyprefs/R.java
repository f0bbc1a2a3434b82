package io.easyprefs;

/**
 * Placeholder {@code R} class. It is not meant to be instantiated.
 */
public final class R {
    private R() {}
}
