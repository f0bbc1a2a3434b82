package io.easyprefs.contract

/**
 * Capability interface for checking whether a key has a value.
 */
fun interface Has {
    /**
     * As the single abstract method, this lets a lambda implement Has.
     */
    fun key(key: String): Boolean
}
