/*
 * Layers a typed local cache over a byte-keyed remote cache, turning keys and values into bytes
 * with the given externalizers. Puts and removals go to both caches, local first. Reads try local,
 * then decode the remote entry without storing it locally. Construction launches a coroutine that
 * copies remote entries into the local cache, so until it finishes entries() lists only what the
 * local cache already holds.
 */
package com.jetbrains.thinclient.util

import com.intellij.util.io.DataExternalizer
import com.intellij.util.io.cache.ManagedCache
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class LocalRemoteCache<K, V>(
    private val localCache: ManagedCache<K, V>,
    private val remoteCache: ManagedCache<ByteArray, ByteArray>,
    private val keySerializer: DataExternalizer<K>,
    private val valueSerializer: DataExternalizer<V>,
    coroutineScope: CoroutineScope
) : ManagedCache<K, V> {

    init {
        // Copy remote entries that are not yet present in the local cache
        coroutineScope.launch {
            remoteCache.entries().collect { (k, v) ->
                val key = keyFromBytes(k)
                val value = valueFromBytes(v)
                // A value already held locally, including one put before the copy reaches that
                // key, is kept and not replaced by the remote copy.
                if (localCache.get(key) == null) {
                    localCache.put(key, value)
                }
            }
        }
    }

    override suspend fun entries(): Flow<Pair<K, V>> {
        return localCache.entries()
    }

    override suspend fun put(key: K, value: V) {
        localCache.put(key, value)
        remoteCache.put(toBytes(key), valueToBytes(value))
    }

    override suspend fun get(key: K): V? {
        localCache.get(key)?.let { return it }
        return remoteCache.get(toBytes(key))?.let { valueFromBytes(it) }
    }

    override suspend fun remove(key: K) {
        localCache.remove(key)
        remoteCache.remove(toBytes(key))
    }

    private fun toBytes(key: K): ByteArray {
        return getBytes(key, keySerializer)
    }

    private fun keyFromBytes(bytes: ByteArray): K {
        return keySerializer.read(DataInputStream(ByteArrayInputStream(bytes)))
    }

    private fun valueFromBytes(bytes: ByteArray): V {
        return valueSerializer.read(DataInputStream(ByteArrayInputStream(bytes)))
    }

    private fun valueToBytes(v: V): ByteArray {
        return getBytes(v, valueSerializer)
    }

    /**
     * Each call writes into a fresh buffer and returns all of it, and those bytes become the
     * remote key or value.
     */
    private fun <T> getBytes(data: T, serializer: DataExternalizer<T>): ByteArray {
        val outputStream = ByteArrayOutputStream()
        serializer.save(DataOutputStream(outputStream), data)
        return outputStream.toByteArray()
    }
}
