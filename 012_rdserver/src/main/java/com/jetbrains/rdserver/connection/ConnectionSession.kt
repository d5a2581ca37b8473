/*
 * Tracks one client's connection attempt across one or more incoming wires: it asks a
 * ConfirmationPrompter once for a decision and turns that decision into a result for each wire.
 * acceptWire records every wire, makes the first allowed one current, starts confirmation once and
 * returns a future derived from the shared resultFuture. The prompter completes stateFuture;
 * handleState then completes resultFuture either with no wire (decline or guest limit) or with the
 * chosen wire. Once resultFuture completes, the chosen wire's flow is watched and can end the
 * lifetime, whose termination notifies the prompter. Debug text comes from a cached string table.
 */
package com.jetbrains.rdserver.connection

import com.intellij.openapi.diagnostic.Logger
import com.intellij.platform.split.connection.U.M
import com.intellij.platform.split.connection.U.p
import com.intellij.platform.split.connection.U.r
import com.intellij.platform.split.connection.U.s
import com.intellij.platform.split.connection.U.y
import com.jetbrains.rd.platform.util.delayFuture
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.actions.ActionTimestamp
import com.jetbrains.rdserver.sessions.ClientInfo
import com.jetbrains.rdserver.sessions.ConfirmationPrompter
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The futures below complete at most once, so the first decision reached is the one every wire
 * attached to this session sees.
 */
class ConnectionSession(val prompter: ConfirmationPrompter, val info: ClientInfo, private val isServer: Boolean) {
    companion object SessionCompanion {
        /**
         * Holds the 22 encoded entries filled by the init block; stringCache keeps the decoded
         * form at the same index.
         */
        private val stringTable = arrayOfNulls<String>(22)
        private val stringCache = arrayOfNulls<String>(22)
        /**
         * Indexed by the low byte of an entry's first char; the value found is subtracted from
         * both starting keys in decrypt.
         */
        private val SHIFT = intArrayOf(
            199, 187, 197, 166, 118, 146, 98, 205, 241, 89, 143, 41, 194, 174, 115, 3,
            18, 92, 42, 13, 60, 119, 170, 206, 94, 109, 62, 221, 169, 64, 193, 172,
            126, 186, 95, 131, 46, 2, 162, 43, 120, 224, 200, 212, 245, 158, 56, 211,
            127, 82, 49, 37, 157, 242, 135, 40, 25, 207, 213, 78, 26, 255, 84, 214,
            180, 208, 250, 83, 217, 125, 145, 117, 27, 72, 107, 149, 121, 20, 148, 63,
            17, 161, 171, 164, 21, 96, 88, 253, 249, 144, 76, 202, 142, 236, 53, 227,
            70, 80, 150, 44, 184, 1, 113, 111, 238, 123, 38, 61, 0, 86, 168, 67,
            112, 178, 139, 4, 55, 68, 51, 153, 233, 102, 48, 7, 103, 5, 228, 85,
            159, 185, 110, 52, 252, 54, 155, 33, 179, 19, 128, 239, 225, 167, 251, 203,
            116, 192, 137, 152, 34, 156, 175, 28, 47, 195, 77, 163, 73, 108, 154, 11,
            45, 237, 91, 104, 151, 90, 122, 188, 31, 30, 210, 32, 247, 12, 136, 138,
            74, 57, 240, 71, 16, 50, 65, 6, 215, 191, 198, 177, 196, 141, 173, 124,
            216, 15, 231, 100, 66, 182, 218, 35, 106, 22, 24, 93, 223, 248, 189, 133,
            36, 10, 181, 246, 87, 254, 58, 29, 130, 235, 204, 79, 99, 160, 39, 105,
            190, 97, 81, 140, 244, 232, 59, 8, 234, 209, 147, 176, 226, 9, 201, 219,
            134, 129, 243, 222, 229, 132, 114, 14, 183, 230, 220, 23, 75, 101, 165, 69
        )

        // Unpacks the two packed blobs into the string table, chunk by chunk
        init {
            var count = 0
            var blob = ""
            var blobLength = blob.length
            // The first chunk's length and key are fixed; after each chunk, the char at the next
            // position gives the length of the following chunk.
            var chunkLength = 17
            var offset = -1
            var chunkKey = 98
            var secondBlob = false
            while (true) {
                offset++
                val chars = blob.substring(offset, offset + chunkLength).toCharArray()
                var index = 0
                do {
                    // Each char is XORed with chunkKey combined with one of seven masks, chosen in
                    // turn by the char's position.
                    val mask = when (index % 7) {
                        0 -> 94
                        1 -> 73
                        2 -> 104
                        3 -> 35
                        4 -> 40
                        5 -> 112
                        else -> 91
                    }
                    chars[index] = (chars[index].code xor (chunkKey xor mask)).toChar()
                    index++
                } while (index < chars.size)
                stringTable[count++] = String(chars).intern()
                offset += chunkLength
                if (offset < blobLength) {
                    chunkLength = blob[offset].code
                    continue
                }
                // After the first blob runs out, the loop switches once to the second blob with
                // its own length and key, then stops.
                if (secondBlob) {
                    break
                }
                blob = ""
                blobLength = blob.length
                chunkLength = 36
                offset = -1
                chunkKey = 102
                secondBlob = true
            }
        }

        private val LOG = Logger.getInstance(ConnectionSession::class.java)

        // Decodes one entry of the string table and caches the result
        private fun decrypt(id: Int, seed: Int, salt: Int): String {
            // The id, the salt and the constant pick the slot, kept to 16 bits; it must land
            // inside the 22-entry table.
            val slot = (id xor salt xor 0xffff81e7.toInt()) and 0xffff
            if (stringCache[slot] == null) {
                val chars = stringTable[slot]!!.toCharArray()
                val shift = SHIFT[chars[0].code and 0xff]
                val mixed = seed xor salt
                // Both keys come from seed xor salt, minus the shift, wrapped into 0..255; for
                // example, mixed 0x1234 with shift 0x40 gives evenKey 0x34-0x40 = -12 → 244 and
                // oddKey 0x12-0x40 = -46 → 210.
                var evenKey = (mixed and 0xff) - shift
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xffff) ushr 8) - shift
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (index in chars.indices) {
                    if (index % 2 == 0) {
                        chars[index] = (chars[index].code xor evenKey).toChar()
                        // The key is rotated right by 3 within 8 bits and then mixed with the char
                        // just decoded, so each char changes the key for the next char of the same
                        // parity.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[index].code) and 0xff
                    } else {
                        chars[index] = (chars[index].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[index].code) and 0xff
                    }
                }
                // Later calls for the same slot return this cached value whatever seed and salt
                // they pass.
                stringCache[slot] = String(chars).intern()
            }
            return stringCache[slot]!!
        }

        private fun handleState(session: ConnectionSession, state: ConnectionState?) {
            when (state) {
                // A decline or a reached limit completes the result with no wire, so adviseFlow
                // ends the session and resolveResult hands this state to every wire.
                ConnectionState.USER_DECLINED -> {
                    session.resultFuture.complete(Pair(null, state))
                    return
                }
                ConnectionState.GUEST_LIMIT_REACHED -> {
                    session.resultFuture.complete(Pair(null, state))
                    return
                }
                else -> {}
            }

            // Without a current wire the state is published after a two second delay
            if (session.currentWire == null) {
                val future = delayFuture(Duration.ofSeconds(2L))
                future.thenAccept {
                    // Once the delay ends, publishState uses the current wire if one has arrived
                    // by then, and otherwise the first wire added.
                    session.publishState(state!!)
                }

                return
            }

            session.publishState(state!!)
        }

        private fun onDecision(session: ConnectionSession, status: y) {
            // The status values s.w and p.w keep the session open; any other value terminates its
            // lifetime.
            if (status == s.w || status == p.w) {
                return
            }

            session.lifetime.terminate()
        }

        /**
         * Runs once, when the lifetime terminates, whether through close, a flow status or a
         * missing flow.
         */
        private fun onSessionClosed(session: ConnectionSession) {
            val salt = 17936491943733L.toInt()
            LOG.takeIf { it.isDebugEnabled }?.debug(decrypt(-708564420 + 27808, 708564420 - 47464, salt) + session.clientId + decrypt(-708564420 + 27809, -708564420 + 34761, salt))
            session.prompter.onSessionTerminated(session)
        }

        private fun adviseFlow(session: ConnectionSession, pair: Pair<M?, ConnectionState>, error: Throwable?) {
            val wire = pair.component1()
            val flow = wire?.J()
            // If there is no wire, or the wire has no flow, the session is closed at once;
            // otherwise the subscription lasts as long as the session lifetime.
            if (flow == null) {
                session.lifetime.terminate()
                return
            }

            flow.advise(session.lifetime.lifetime) {
                onDecision(session, it)
            }
        }

        private fun resolveResult(wire: M, pair: Pair<M?, ConnectionState>, error: Throwable?): r {
            val salt = 8540769414209L.toInt()
            val trackedWire = pair.component1()
            val state = pair.component2()
            LOG.takeIf { it.isDebugEnabled }?.debug(decrypt(1920568710 - 8143, 1920568710 - 34239, salt) + wire.J() + decrypt(1920568710 - 8146, 1920568710 - 11441, salt) + trackedWire?.J() + decrypt(1920568710 - 8145, -1920568710 + 25407, salt) + state + "")
            // The real state goes to the published wire, or to every wire when none was published;
            // any other wire gets DECLINED. For wires A and B with (A, ACCEPTED) published, A
            // resolves to ACCEPTED and B resolves to DECLINED.
            val sameWire = if (trackedWire != null && trackedWire !== wire) 0 else 1
            LOG.takeIf { it.isDebugEnabled }?.debug(decrypt(1920568710 - 8148, 1920568710 - 7076, salt) + (sameWire != 0))
            if (sameWire != 0) {
                return when (state) {
                    ConnectionState.USER_DECLINED -> r.USER_DECLINED
                    ConnectionState.GUEST_LIMIT_REACHED -> r.GUEST_LIMIT_REACHED
                    ConnectionState.ACCEPTED -> r.ACCEPTED
                    ConnectionState.PASSWORD_REQUIRED -> r.PASSWORD_REQUIRED
                }
            }

            return r.DECLINED
        }
    }

    val clientId: String = info.clientId
    val clientName: String = info.clientName
    private val lifetime = LifetimeDefinition()
    /**
     * Passed to the prompter in requestConfirmation, which completes it with the decision.
     */
    private val stateFuture = CompletableFuture<ConnectionState>()
    private val resultFuture = CompletableFuture<Pair<M?, ConnectionState>>()
    /**
     * Every wire offered is added here, allowed or not; publishState falls back to the first
     * entry.
     */
    private val wires = ArrayList<M>()
    /**
     * The first allowed wire; once set, it is never replaced.
     */
    private var currentWire: M? = null
    /**
     * Makes sure the prompter is asked only once, even when several wires arrive at the same time.
     */
    private val confirmationStarted = AtomicBoolean()

    fun close() {
        lifetime.terminate()
    }

    private fun publishState(state: ConnectionState) {
        // A result that has already been published, including a decline, is never overwritten.
        if (resultFuture.isDone) {
            return
        }

        // acceptWire adds a wire before it asks for confirmation, so the list has at least one
        // entry by the time a decision can arrive.
        val wire = currentWire ?: wires.first()
        val salt = 137536960063754L.toInt()
        LOG.takeIf { it.isDebugEnabled }?.debug(decrypt(777638310 + 38729, -777638310 - 43494, salt) + wire.J() + decrypt(777638310 + 38728, -777638310 - 12653, salt) + clientId)
        resultFuture.complete(Pair(wire, state))
    }

    private fun requestConfirmation(clientInfo: ClientInfo, wire: M) {
        if (!confirmationStarted.compareAndSet(false, true)) {
            return
        }

        prompter.askForConfirmationIfNeeded(clientId, clientInfo, wire, stateFuture)
    }

    /**
     * A null at any step of the chain means the wire is not allowed.
     */
    private fun isWireAllowed(wire: M): kotlin.Boolean {
        val details = wire.J() ?: return false
        val access = details.J() ?: return false
        return access.J()
    }

    fun acceptWire(wire: M, clientInfo: ClientInfo): CompletableFuture<r> {
        val salt = 103861043639438L.toInt()
        // Only the first allowed wire becomes current; later wires are still recorded and
        // answered.
        if (isWireAllowed(wire) && this.currentWire == null) {
            LOG.takeIf { it.isDebugEnabled }?.debug(decrypt(-144439140 - 54061, -144439140 - 61738, salt) + wire.J() + decrypt(-144439140 - 54062, -144439140 - 45314, salt))
            this.currentWire = wire
            // If the decision came before any allowed wire, it is published now instead of waiting
            // for the delayed publish in handleState.
            if (stateFuture.isDone) {
                val state = stateFuture.get()
                LOG.takeIf { it.isDebugEnabled }?.debug(decrypt(-144439140 - 54075, 144439140 + 37965, salt) + state)
                publishState(state)
            }
        }

        synchronized(wires) {
            wires.add(wire)
        }

        LOG.takeIf { it.isDebugEnabled }?.debug(decrypt(-144439140 - 54073, -144439140 - 36270, salt) + wire.J()
                +
                decrypt(-144439140 - 54074, 144570210 - 64511, salt) + clientId + "")
        requestConfirmation(clientInfo, wire)
        // Each caller gets its own future, mapped from the shared result for this particular wire;
        // handle runs even if resultFuture completes with an error.
        return resultFuture.handle { pair, err -> resolveResult(wire, pair, err) }
    }

    init {
        // These callbacks are registered in the constructor, before any call to acceptWire, so an
        // early decision or close is never missed.
        stateFuture.thenAccept { handleState(this, it) }
        lifetime.onTermination { onSessionClosed(this) }
        resultFuture.handle { pair, err -> adviseFlow(this, pair, err) }

        if (ActionTimestamp.getFlags() != null) {
            ConnectionState.setFlags(arrayOfNulls<String>(1) as Array<String>)
        }
    }
}
