/*
 * Implements a managed cache of byte-array keys and values whose storage lives behind
 * RemoteManagedCacheApi. At construction it builds a cache id from the given name, a suffix read
 * from the companion's string table and the project's id. It also starts an async job that creates
 * the cache remotely and yields its initial entries. entries awaits that job, and put, get and
 * remove first wait for it, so no write or read reaches the remote side before creation ends. The
 * companion unpacks its encoded strings once at class load and decodes each one lazily on first
 * request.
 */
package com.jetbrains.thinclient.util

import com.intellij.openapi.project.Project
import com.intellij.platform.managed.cache.CacheId
import com.intellij.platform.managed.cache.RemoteManagedCacheApi
import com.intellij.platform.managed.cache.RemoteManagedCacheBuildParams
import com.intellij.platform.project.projectId
import com.intellij.util.io.cache.ManagedCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow

class RemoteCache(
    cacheName: String,
    serDeVersion: Int,
    coroutineScope: CoroutineScope,
    project: Project
) : ManagedCache<ByteArray, ByteArray> {
    /**
     * Identifies this cache in every remote call; fixed once at construction.
     */
    private val cacheId: CacheId
    /**
     * Result of the remote creation call, shared by entries and by the readiness check in every
     * other operation.
     */
    private val remoteContentDeferred: Deferred<Flow<Pair<ByteArray, ByteArray>>>

    init {
        this.cacheId = CacheId(
            cacheName + decodeString(
                1014743940 - (-26113).toChar().code,
                -1014743940 + (-25628).toChar().code,
                57046770343385L.toInt()
            ), project.projectId()
        )

        // Runs in the caller's scope, so cancelling that scope also cancels remote creation.
        this.remoteContentDeferred = coroutineScope.async<Flow<Pair<ByteArray, ByteArray>>> {
            val summonerApi = RemoteManagedCacheApi.getInstance()
            summonerApi.createCacheAndProvideEntries(
                this@RemoteCache.cacheId,
                RemoteManagedCacheBuildParams(serDeVersion)
            )
        }
    }

    override suspend fun entries(): Flow<Pair<ByteArray, ByteArray>> {
        // await rethrows the job's failure, so a failed creation surfaces here.
        return this.remoteContentDeferred.await()
    }

    private suspend fun ensureReadyForWork() {
        // Unlike await, join returns without rethrowing the job's failure, so operations still
        // proceed after a failed creation.
        this.remoteContentDeferred.join()
    }

    override suspend fun put(key: ByteArray, value: ByteArray) {
        ensureReadyForWork()
        RemoteManagedCacheApi.getInstance().put(this.cacheId, key, value)
    }

    override suspend fun get(key: ByteArray): ByteArray? {
        ensureReadyForWork()
        return RemoteManagedCacheApi.getInstance().get(this.cacheId, key)
    }

    override suspend fun remove(key: ByteArray) {
        ensureReadyForWork()
        // Removal is expressed as a put with a null value.
        RemoteManagedCacheApi.getInstance().put(this.cacheId, key, null)
    }

    companion object {
        private val SEGMENT_MASK = intArrayOf(126, 20, 90, 93, 67, 47, 60)

        // Substitution table indexed by the first character of an encoded string.
        private val KEY_TABLE = intArrayOf(
            140, 201, 89, 114, 203, 92, 221, 218, 251, 177,
            249, 252, 30, 95, 214, 170, 28, 85, 178, 120,
            24, 82, 108, 184, 118, 161, 138, 29, 94, 219,
            171, 44, 54, 191, 2, 162, 164, 63, 87, 137,
            128, 146, 143, 43, 166, 104, 151, 50, 227, 88,
            8, 194, 244, 198, 52, 163, 136, 66, 165, 242,
            212, 174, 80, 141, 112, 16, 91, 12, 68, 15,
            19, 61, 41, 131, 11, 175, 6, 159, 237, 1,
            26, 240, 229, 25, 209, 69, 135, 215, 21, 144,
            127, 99, 207, 192, 231, 77, 98, 60, 67, 253,
            188, 216, 75, 239, 132, 211, 185, 38, 5, 149,
            145, 107, 101, 243, 74, 51, 129, 255, 195, 180,
            59, 78, 27, 197, 110, 224, 117, 4, 18, 36,
            248, 55, 9, 186, 123, 236, 193, 124, 121, 17,
            246, 206, 71, 181, 190, 142, 48, 189, 241, 139,
            13, 176, 46, 168, 155, 70, 182, 116, 234, 79,
            133, 56, 202, 183, 7, 225, 235, 230, 172, 160,
            238, 86, 81, 220, 217, 111, 103, 42, 130, 158,
            226, 153, 245, 173, 250, 205, 39, 232, 22, 187,
            148, 76, 233, 122, 57, 72, 157, 73, 210, 0,
            119, 167, 247, 31, 113, 93, 169, 65, 33, 20,
            37, 58, 100, 34, 125, 254, 150, 208, 14, 179,
            156, 200, 154, 106, 222, 84, 47, 196, 115, 32,
            40, 10, 45, 109, 134, 228, 53, 83, 97, 3,
            126, 213, 96, 62, 64, 152, 147, 23, 204, 223,
            105, 199, 49, 35, 102, 90
        )

        /**
         * Parallel six-slot tables: encoded entries are filled at class load, decoded entries are
         * filled on first use.
         */
        private val encodedStrings = arrayOfNulls<String>(6)
        private val decodedStrings = arrayOfNulls<String>(6)

        init {
            val next = unpackSegments("", 9, 58, encodedStrings, 0)
            // Continues filling at the slot returned by the first call, so the two chunks occupy
            // consecutive slots.
            unpackSegments("", 47, 56, encodedStrings, next)
        }

        // Splits a packed chunk into length-prefixed segments, unmasks each one and stores it
        // starting at the given slot; returns the next free slot.
        private fun unpackSegments(packed: String, firstLength: Int, base: Int, target: Array<String?>, start: Int): Int {
            var slot = start
            var length = firstLength
            var offset = -1
            while (true) {
                // Starting at -1 makes the first segment begin at 0; on later passes this step
                // skips the length character.
                offset++
                val chars = packed.substring(offset, offset + length).toCharArray()
                for (pos in chars.indices) {
                    // Each character is XORed with base and a mask entry that repeats every 7
                    // positions.
                    chars[pos] = (chars[pos].code xor (base xor SEGMENT_MASK[pos % 7])).toChar()
                }
                target[slot++] = String(chars).intern()
                offset += length
                if (offset >= packed.length) {
                    return slot
                }
                // The character after each segment gives the next segment's length.
                length = packed[offset].code
            }
        }

        private fun decodeString(selector: Int, keyBits: Int, seed: Int): String {
            // Only the low 16 bits of the combined arguments select the slot, which must fall
            // within the six-slot tables.
            val slot: Int = (selector xor seed xor 29791) and 65535
            if (decodedStrings.get(slot) == null) {
                val chars: CharArray = encodedStrings.get(slot)!!.toCharArray()
                // The first encoded character picks the table entry that offsets both starting
                // keys.
                val tableKey = KEY_TABLE[chars.get(0).code and 255]
                val mixed = keyBits xor seed
                // Wraps into 0..255, for example a low byte of 10 with table entry 200 gives 10 -
                // 200 + 256 = 66.
                var evenKey = (mixed and 255) - tableKey
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 65535) ushr 8) - tableKey
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (pos in chars.indices) {
                    val c: Char = chars.get(pos)
                    // Even and odd positions use separate keys. Each key is rotated right by 3
                    // within 8 bits and mixed with the character just decoded, so every character
                    // depends on the earlier ones of the same parity.
                    if (pos % 2 == 0) {
                        chars[pos] = (c.code xor evenKey).toChar()
                        evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[pos].code) and 255
                    } else {
                        chars[pos] = (c.code xor oddKey).toChar()
                        oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[pos].code) and 255
                    }
                }
                // Memoized, so later requests for this slot skip decoding.
                decodedStrings[slot] = String(chars).intern()
            }
            return decodedStrings[slot]!!
        }
    }
}
