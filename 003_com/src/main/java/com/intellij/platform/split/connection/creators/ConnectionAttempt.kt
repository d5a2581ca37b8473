/*
 * Runs one transport-creation attempt for a connection target and reports how it ends to a
 * TransportCreatorRegistry and a shared result future. attempt() makes a nested lifetime, asks the
 * target for a transport, registers it, waits for it to be ready, and then tries to complete
 * resultFuture with it. Each failure path, including a thrown error, ends in
 * registry.onCreatorFinished with the same counter, key, attempt number and nested lifetime. Log
 * text comes from decryptString, which unmasks entries of a table built once in the companion init
 * and caches each decoded string.
 */
package com.intellij.platform.split.connection.creators

import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.logger
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicInteger

private val LOG = logger<ConnectionAttempt>()

/**
 * counter, key and attempts are never read here; they go unchanged to onCreatorFinished.
 * resultFuture can already be completed by someone else, which the completion step below checks
 * for.
 */
private class ConnectionAttempt(
    private val lifetimeDefinition: LifetimeDefinition,
    private val target: ConnectionTarget,
    private val logPrefix: String,
    private val attempts: Int,
    private val registry: TransportCreatorRegistry,
    private val resultFuture: CompletableFuture<TransportInfo>,
    private val counter: AtomicInteger,
    private val key: String,
) {
    // Returns normally on success and on every handled failure; it throws only when the failure
    // handling in the catch block throws.
    suspend fun attempt() {
        // toInt() keeps the low 32 bits of this Long, and that Int is the key for every
        // decryptString call below.
        val stringKey = 23163682934160L
        LOG.debug { "${logPrefix}${decryptString(-924305640 - 8671, 924305640 - 13797, stringKey.toInt())}" }

        // Created before the try so that the catch block can hand this same nested lifetime to
        // onCreatorFinished.
        val def = lifetimeDefinition.createNested()
        try {
            LOG.debug { "${logPrefix}${decryptString(-924305640 - 8672, 924305640 + 5840, stringKey.toInt())}${target.name}" }
            // A null result means the target produced no transport, which is handled as a failed
            // attempt just below.
            val conn = target.createTransport(def, logPrefix)

            // Uses a safe call because this runs before the null check, so a missing transport is
            // still logged.
            LOG.info("${logPrefix}${decryptString(-924305640 - 8669, 924305640 - 15017, stringKey.toInt())}${conn?.name}")

            if (conn == null) {
                LOG.debug { "${logPrefix}${decryptString(-924305640 - 8670, -924305640 - 8926, stringKey.toInt())}" }
                registry.onCreatorFinished(
                    counter,
                    resultFuture,
                    key,
                    attempts,
                    logPrefix,
                    target,
                    def
                )
                LOG.debug { "${logPrefix}${decryptString(-924305640 - 8667, -924305640 - 2756, stringKey.toInt())}" }
                return
            }

            // Tags the transport with this attempt's number before the registry sees it.
            conn.assignAttempt(attempts)

            registry.registerTransport(logPrefix, conn)

            // Readiness is only awaited after registration, so a transport that never becomes
            // ready has still been registered.
            val isReady = registry.awaitTransportReady(logPrefix, conn)
            if (!isReady) {
                LOG.info("${logPrefix}${decryptString(-924305640 - 8668, 924305640 - 3830, stringKey.toInt())}${conn.name}${decryptString(-924305640 - 8665, -924305640 - 7482, stringKey.toInt())}")
                registry.onCreatorFinished(
                    counter,
                    resultFuture,
                    key,
                    attempts,
                    logPrefix,
                    target,
                    def
                )
                LOG.debug { "${logPrefix}${decryptString(-924305640 - 8666, -924305640 - 7732, stringKey.toInt())}" }
                return
            }

            LOG.info("${logPrefix}${decryptString(-924305640 - 8679, -924305640 - -3635, stringKey.toInt())}${conn.name}${decryptString(-924305640 - 8680, 924305640 - 698, stringKey.toInt())}")

            // complete returns true only for the call that first completes the future; false means
            // another value is already there.
            val completed = resultFuture.complete(conn)
            LOG.debug { "${logPrefix}${decryptString(-924305640 - 8677, 924305640 - 4315, stringKey.toInt())}${conn.name}${decryptString(-924305640 - 8678, 924305640 - 111, stringKey.toInt())}$completed" }

            // A transport that lost the race has its resources released before the attempt is
            // reported as finished.
            if (!completed) {
                LOG.warn("${logPrefix}${decryptString(-924305640 - 8675, 924305640 + 4242, stringKey.toInt())}${conn.name}${decryptString(-924305640 - 8676, -924305640 - -18365, stringKey.toInt())}")
                conn.getResources().release()
                registry.onCreatorFinished(
                    counter,
                    resultFuture,
                    key,
                    attempts,
                    logPrefix,
                    target,
                    def
                )
                LOG.debug { "${logPrefix}${decryptString(-924305640 - 8666, -924305640 - 7732, stringKey.toInt())}" }
                return
            }

            // The success path never calls onCreatorFinished; it falls through to the closing
            // debug log.
            LOG.info("${logPrefix}${decryptString(-924305640 - 8673, 924305640 - 7799, stringKey.toInt())}${conn.name}")
        }
        catch (e: Throwable) {
            // Catching Throwable also catches coroutine CancellationException, which is reported
            // like any other failure and not rethrown.
            try {
                LOG.debug("${logPrefix}${decryptString(-924305640 - 8674, -924305640 - 3436, stringKey.toInt())}${target.name}${decryptString(-924305640 - 8687, -924305640 - -9073, stringKey.toInt())}${e.message}", e)
                registry.onCreatorFinished(counter, resultFuture, key, attempts, logPrefix, target, def)
            }
            catch (t: Throwable) {
                // The closing message is still logged when the failure handling itself throws
                LOG.debug { "${logPrefix}${decryptString(-924305640 - 8666, -924305640 - 7732, stringKey.toInt())}" }
                throw t
            }
        }

        // Reached after success and after a failure handled in the catch block.
        LOG.debug { "${logPrefix}${decryptString(-924305640 - 8666, -924305640 - 7732, stringKey.toInt())}" }
    }

    companion object {
        /**
         * Seven mask values, cycled by position with j % 7 while the blobs are split in init.
         */
        private val blobKeys = intArrayOf(20, 28, 14, 43, 84, 80, 23)

        /**
         * Holds 256 entries, so the low byte of a chunk's first char always indexes inside it.
         */
        private val seedTable = intArrayOf(
            163, 133, 141, 218, 79, 232, 57, 224, 254, 221,
            20, 41, 175, 189, 242, 98, 215, 100, 164, 199,
            124, 52, 252, 130, 91, 137, 176, 116, 53, 129,
            185, 77, 223, 4, 90, 222, 93, 58, 92, 120,
            51, 158, 200, 220, 35, 201, 16, 73, 203, 7,
            153, 146, 3, 162, 159, 106, 118, 142, 1, 138,
            81, 128, 27, 61, 205, 76, 139, 31, 166, 167,
            63, 112, 113, 152, 248, 211, 213, 0, 143, 245,
            110, 227, 253, 64, 59, 140, 122, 30, 44, 69,
            151, 239, 237, 181, 56, 214, 183, 21, 226, 250,
            71, 105, 219, 72, 84, 68, 2, 238, 107, 85,
            55, 170, 24, 198, 228, 65, 134, 26, 75, 127,
            38, 9, 191, 156, 169, 209, 251, 149, 40, 95,
            22, 177, 104, 19, 70, 236, 18, 34, 10, 14,
            192, 202, 50, 125, 6, 121, 144, 48, 45, 54,
            240, 13, 60, 23, 5, 101, 109, 12, 173, 187,
            174, 180, 66, 150, 108, 74, 103, 155, 194, 244,
            8, 67, 179, 94, 255, 36, 136, 207, 102, 46,
            32, 225, 246, 145, 78, 111, 86, 206, 114, 186,
            17, 161, 148, 39, 234, 182, 37, 165, 83, 117,
            131, 216, 197, 115, 49, 15, 188, 135, 230, 249,
            82, 42, 29, 171, 11, 212, 25, 160, 247, 96,
            172, 119, 233, 231, 190, 97, 43, 89, 126, 147,
            184, 241, 28, 178, 123, 87, 168, 217, 80, 195,
            210, 229, 62, 33, 196, 193, 47, 204, 132, 99,
            154, 208, 157, 243, 88, 235
        )

        /**
         * Both arrays have 18 slots and share indices: a slot filled in decryptedStrings caches
         * the decoded form of the same slot here.
         */
        private val encryptedStrings: Array<String?>
        private val decryptedStrings: Array<String?>

        // Splits the two encoded blobs into length-prefixed chunks and unmasks each chunk
        init {
            // The two blobs together must give at most 18 chunks, or storing the next one throws.
            val strings = arrayOfNulls<String>(18)
            var count = 0
            var blob = ""
            var blobLength = blob.length
            var chunkLength = 21
            var pos = -1
            var salt = 1
            var lastBlob = false
            while (true) {
                // Steps past the length char that precedes every chunk except the first. The first
                // pass starts at -1, so it begins at index 0.
                pos++
                val chars = blob.substring(pos, pos + chunkLength).toCharArray()
                var j = 0
                do {
                    // Example: at j = 8 with salt 1, the mask is 1 xor blobKeys[1] = 1 xor 28 =
                    // 29.
                    chars[j] = (chars[j].code xor (salt xor blobKeys[j % 7])).toChar()
                    j++
                } while (j < chars.size)
                strings[count++] = String(chars).intern()
                pos += chunkLength
                if (pos < blobLength) {
                    // The char right after a chunk gives the length of the next chunk, by its
                    // code.
                    chunkLength = blob[pos].code
                    continue
                }
                // The second blob uses its own first length (25) and salt (125); the loop stops
                // once that blob is used up.
                if (lastBlob) break
                lastBlob = true
                blob = ""
                blobLength = blob.length
                chunkLength = 25
                pos = -1
                salt = 125
            }
            encryptedStrings = strings
            decryptedStrings = arrayOfNulls(18)
        }

        // Decodes an entry of the string table once and caches the result
        private fun decryptString(index: Int, salt: Int, key: Int): String {
            // Only the low 16 bits are kept; the result must fall in 0..17 to index the tables.
            val slot = (index xor key xor 0xffffd8a9.toInt()) and 0xffff
            decryptedStrings[slot]?.let { return it }
            val chars = encryptedStrings[slot]!!.toCharArray()
            // The first char chooses the seed taken from seedTable, so chunks with different first
            // bytes get different masks.
            val seed = seedTable[chars[0].code and 0xff]
            val mixed = salt xor key
            // Subtraction wraps into 0..255. Example: a low byte of 10 with seed 163 gives -153,
            // then 103.
            var evenMask = (mixed and 0xff) - seed
            if (evenMask < 0) {
                evenMask += 256
            }
            // The odd mask comes the same way from bits 8 to 15 of mixed.
            var oddMask = ((mixed and 0xffff) ushr 8) - seed
            if (oddMask < 0) {
                oddMask += 256
            }
            // Even and odd positions use separate masks. After each char its mask is rotated right
            // by 3 within 8 bits and XORed with the decoded char, so each output depends on the
            // earlier chars of the same parity. Example: a mask of 1 rotates to 32.
            for (i in chars.indices) {
                if (i % 2 == 0) {
                    chars[i] = (chars[i].code xor evenMask).toChar()
                    evenMask = (((evenMask ushr 3) or (evenMask shl 5)) xor chars[i].code) and 0xff
                } else {
                    chars[i] = (chars[i].code xor oddMask).toChar()
                    oddMask = (((oddMask ushr 3) or (oddMask shl 5)) xor chars[i].code) and 0xff
                }
            }
            // The decoded string is interned and cached, so later calls for the same slot return
            // it without decoding again.
            val result = String(chars).intern()
            decryptedStrings[slot] = result
            return result
        }
    }
}
