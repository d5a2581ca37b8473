/*
 * Wraps a byte array so wrappers with equal contents are equal and share a hash, letting arrays
 * serve as map keys.
 */
package com.intellij.platform.split.connection.network.turn.data

import java.util.Arrays

/**
 * The array is held by reference, so changing its contents changes the hash.
 */
class ByteWrapper(val bytes: ByteArray) {
    override fun hashCode(): Int {
        return Arrays.hashCode(this.bytes)
    }

    override fun equals(other: Any?) : Boolean {
        if (this === other) {
            return true
        }
        if (other is ByteWrapper) {
            return Arrays.equals(this.bytes, other.bytes)
        }
        return false
    }
}
