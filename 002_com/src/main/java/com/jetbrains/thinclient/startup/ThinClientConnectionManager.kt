/*
 * Manages one thin-client connection and re-establishes it when its wire state changes. The
 * constructor subscribes onWireStateChanged to the handle's wire state, and that handler pushes a
 * signal into wireStateFlow for disconnected, reconnecting and closed states.
 * observeConnectionInfo collects those signals on the IO dispatcher, and each one runs connect on
 * a fresh transport lifetime from connectionLifetimes, using the latest endpoint from the supplied
 * StateFlow. connect binds a channel, opens a session, negotiates, attaches the session to the
 * handle and waits for WireConnected. The companion turns packed string tables into the log and
 * error texts, and keeps each text once it has been built.
 */
package com.jetbrains.thinclient.startup

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.diagnostic.Logger
import com.intellij.platform.split.connection.link.LinkTypeResolver
import com.intellij.platform.split.connection.wire.ConnectionHandle
import com.intellij.platform.split.connection.wire.Reconnecting
import com.intellij.platform.split.connection.wire.WireClosed
import com.intellij.platform.split.connection.wire.WireConnected
import com.intellij.platform.split.connection.wire.WireDisconnected
import com.intellij.platform.split.connection.wire.WireFailure
import com.intellij.platform.split.connection.wire.WireState
import com.intellij.platform.split.connection.wire.negotiation.ConnectionNegotiator
import com.intellij.platform.split.connection.wire.negotiation.FailedResult
import com.intellij.platform.split.connection.wire.negotiation.RuntimeState
import com.intellij.platform.split.connection.wire.transport.channel.ConnectionChannel
import com.jetbrains.rd.platform.codeWithMe.statistics.CodeWithMeLifecycleUsagesCollector
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.threading.coroutines.nextValue
import com.jetbrains.thinclient.link.remDevLinkFlowType
import com.jetbrains.thinclient.startup.errors.ConnectionError
import com.jetbrains.thinclient.startup.errors.ConnectionFailure
import kotlin.time.Duration
import kotlin.time.TimeSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext

/**
 * Owns the connection retry loop for the handle carried by connectionContext. Every field below
 * reads from that context, so the context must already hold its handle and settings when this
 * object is built.
 */
class ThinClientConnectionManager(
    private val connectionContext: ClientConnection
) {
    companion object {
        // Per-position masks applied to the packed string segments
        private val stringMask = intArrayOf(93, 117, 99, 72, 125, 19, 22)

        // Offset table selected by the first character of an encoded string
        private val stringOffsets = intArrayOf(
            215, 211, 68, 102, 11, 118, 17, 190, 126, 104, 245, 235, 39, 45, 1, 19,
            254, 219, 209, 161, 206, 70, 50, 120, 249, 99, 191, 27, 30, 76, 72, 205,
            82, 115, 73, 221, 38, 67, 164, 33, 61, 95, 4, 199, 131, 170, 145, 172,
            236, 40, 141, 246, 212, 90, 133, 173, 2, 134, 195, 6, 122, 23, 85, 165,
            197, 101, 47, 62, 128, 63, 41, 159, 88, 231, 37, 107, 75, 81, 113, 79,
            158, 168, 214, 144, 22, 124, 238, 201, 171, 114, 160, 94, 208, 60, 123, 189,
            106, 185, 13, 129, 253, 237, 71, 46, 8, 3, 183, 232, 177, 34, 224, 89,
            54, 156, 78, 110, 53, 233, 49, 51, 222, 220, 103, 207, 216, 223, 150, 213,
            137, 64, 127, 218, 230, 196, 10, 175, 186, 178, 121, 163, 248, 16, 21, 187,
            135, 204, 166, 87, 32, 194, 48, 18, 146, 9, 228, 241, 42, 31, 44, 200,
            69, 112, 117, 154, 28, 240, 80, 43, 84, 148, 35, 139, 7, 5, 193, 111,
            59, 74, 56, 192, 188, 65, 142, 162, 147, 153, 108, 157, 86, 0, 109, 15,
            105, 155, 251, 20, 143, 184, 12, 77, 92, 169, 55, 26, 96, 242, 217, 210,
            174, 226, 255, 91, 227, 239, 198, 244, 181, 52, 151, 119, 234, 243, 176, 182,
            130, 125, 152, 98, 58, 132, 97, 202, 83, 250, 66, 167, 36, 140, 29, 203,
            136, 247, 93, 179, 14, 149, 57, 252, 180, 100, 25, 229, 138, 225, 24, 116
        )

        /**
         * Raw unmasked segments, indexed by slot, filled once by the companion init block.
         */
        private val encodedStrings: Array<String?>
        /**
         * Cache for decode, with the same 19 slots as encodedStrings. A null entry means that slot
         * has not been built yet.
         */
        private val decodedStrings: Array<String?>

        // Unpacks the length-prefixed segments of both string blobs
        init {
            // Nineteen slots in total, shared by the segments of both blobs.
            val strings = arrayOfNulls<String>(19)
            var count = 0
            var blob = ""
            var blobLength = blob.length
            var segmentLength = 10
            var position = -1
            var key = 18
            // Each pass skips the one-character length prefix, unmasks the next segmentLength
            // characters with the current key, then reads the character after them as the length
            // of the following segment. When the first blob runs out, the loop switches to the
            // second blob with key 88 and a starting length of 5. When the second blob runs out,
            // the loop ends.
            while (true) {
                position++
                strings[count++] = unmask(blob.substring(position, position + segmentLength), key)
                position += segmentLength
                if (position < blobLength) {
                    segmentLength = blob[position].code
                    continue
                }
                if (key == 88) {
                    break
                }
                blob = ""
                blobLength = blob.length
                segmentLength = 5
                position = -1
                key = 88
            }
            encodedStrings = strings
            decodedStrings = arrayOfNulls(19)
        }

        internal val log = Logger.getInstance(Companion::class.java)

        /**
         * XORs every character with key combined with the per-position mask, cycling through the 7
         * mask entries. The do-while runs its body before testing, so the segment must hold at
         * least one character.
         */
        private fun unmask(segment: String, key: Int): String {
            val chars = segment.toCharArray()
            var index = 0
            do {
                chars[index] = (chars[index].code xor (key xor stringMask[index % 7])).toChar()
                index++
            } while (index < chars.size)
            return String(chars).intern()
        }

        // Lazily decodes and caches the string stored in the slot selected by index and key
        private fun decode(index: Int, seed: Int, key: Int): String {
            // The Long hex literal is cut down to its low 32 bits, and the result is masked to 16
            // bits. The final slot must still land within the 19-entry arrays.
            val slot = (index xor key xor 0xffff9e56.toInt()) and 0xffff
            if (decodedStrings[slot] == null) {
                val chars = encodedStrings[slot]!!.toCharArray()
                // The starting offset comes from the table entry picked by the low byte of the
                // segment's first character.
                val offset = stringOffsets[chars[0].code and 0xff]
                val mixed = seed xor key
                // Subtracting the offset can go negative, and adding 256 wraps it back into
                // 0..255. For example, a low byte of 10 with an offset of 30 gives -20, which
                // becomes 236.
                var evenKey = (mixed and 0xff) - offset
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xffff) ushr 8) - offset
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Even and odd positions each use their own running key. After each character is
                // unmasked, its key is rotated right by 3 within a byte and mixed with the result,
                // so every output depends on the characters before it.
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                decodedStrings[slot] = String(chars).intern()
            }
            return decodedStrings[slot]!!
        }
    }

    /**
     * Writes to the companion log, putting the connection name ahead of the message and passing
     * the throwable through.
     */
    internal fun logInfo(logger: Logger, message: String, t: Throwable?) {
        val key = 111618406732602L.toInt()
        log.info(
            decode(-796643460 - -7665, -796643460 - 7554, key) + connectionName
                + decode(-796643460 - -7666, -796643460 - -2626, key) + message, t
        )
    }

    /**
     * Each call to next() ends the previous transport lifetime and starts a new child of the
     * connection's own lifetime. A new connect attempt therefore tears down resources bound to the
     * previous one.
     */
    internal val connectionLifetimes = SequentialLifetimes(connectionContext.lifetime)

    /**
     * The steps must run in this order. The channel is bound to the established endpoint before a
     * session is opened, and negotiation must succeed before the session is attached. The handle
     * is told it is connected only after its wire state reaches WireConnected.
     */
    internal suspend fun connect(transportLifetime: Lifetime, connectionSettings: ClientEndpoint) {
        val key = 65309189229266L.toInt()
        val connectionChannel = ConnectionChannel(transportLifetime)
        val connectionEstablisher = ConnectionEstablisher.establish(
            transportLifetime,
            connectionSettings,
            null
        )

        connectionChannel.bind(connectionEstablisher.connectionEndpoint)
        logInfo(log, decode(83491590 - 9855, -83491590 - -19704, key), null)
        val connectionSession = connectionChannel.open(transportLifetime)
        log.info(
            decode(83491590 - 9862, -83491590 - -25206, key) + connectionName
                + decode(83491590 - 9861, -83491590 - -6361, key) + connectionSession.name
        )

        // A FailedResult or a null result ends the attempt with ConnectionFailure, which the retry
        // loop catches. Only the null case closes the session transport first.
        when (val result = ConnectionNegotiator.negotiate(
            clientId,
            ConnectionSettingsProvider.current().parameters,
            connectionSession
        )) {
            is FailedResult -> {
                throw ConnectionFailure(connectionHandle.name + decode(83491590 - 9860, -83491590 - -4337, key))
            }

            is RuntimeState -> {
                log.info(connectionHandle.label + decode(83491590 - 9859, -83491590 - -8382, key) + clientId.value)
            }

            null -> {
                connectionSession.transport.close()
                throw ConnectionFailure(connectionHandle.name + decode(83491590 - 9850, 83491590 - 18147, key))
            }
        }
        logInfo(log, decode(83491590 - 9849, -83491590 - -11188, key) + connectionSession.name, null)
        connectionHandle.attach(connectionSession)
        logInfo(log, decode(83491590 - 9848, -83491590 - -11848, key), null)
        // Suspends until the wire state reports WireConnected, which can only follow the attach
        // call above.
        connectionHandle.wireState.nextValue { it == WireConnected }
        connectionHandle.onConnected()
    }

    val context: ClientConnection get() = connectionContext
    private val connectionHandle: ConnectionHandle = connectionContext.handle
    private val connectionName: String = connectionContext.handle.label

    private val clientId: ClientId = connectionContext.handle.clientId

    private val clientIdValue: String = connectionContext.settings.clientIdValue

    /**
     * Collecting a shared flow never completes normally, so awaitCancellation only supplies the
     * Nothing return type. The function ends only through cancellation or an exception not caught
     * in the loop.
     */
    suspend fun observeConnectionInfo(connectionInfoFlow: StateFlow<ClientEndpoint>): Nothing =
        withContext(Dispatchers.IO) {
            collectConnectionInfo(connectionInfoFlow)
            awaitCancellation()
        }

    /**
     * With replay 1 and DROP_OLDEST, tryEmit never suspends or fails. Signals that arrive while a
     * connect is running merge into one pending signal, and a collector that subscribes late still
     * receives the latest one.
     */
    private val wireStateFlow = MutableSharedFlow<Unit>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Placed after wireStateFlow in declaration order, so the flow already exists when the handler
     * first emits into it.
     */
    init { connectionHandle.wireState.advise(connectionContext.lifetime, ::onWireStateChanged) }

    /**
     * WireConnected returns before emitting, so a healthy link starts no reconnect. WireFailure
     * throws ConnectionError to whoever delivered the state and also skips the emit.
     * WireDisconnected only emits. Reconnecting and WireClosed also log and record a
     * failed-connection event with the current direct and UI-thread ping.
     */
    fun onWireStateChanged(wireState: WireState) {
        val key = 69501042280079L.toInt()
        log.info(decode(118487280 + 24551, 118487280 + 33826, key) + wireState)
        when (wireState) {
            WireConnected -> return
            is WireFailure -> throw ConnectionError(wireState.reason)
            WireDisconnected -> Unit
            is Reconnecting,
            WireClosed -> {
                logInfo(
                    log,
                    decode(118487280 + 24550, 118487280 + 7223, key) + wireState
                        + decode(118487280 + 24537, 118487280 + 30455, key),
                    null
                )

                CodeWithMeLifecycleUsagesCollector.CodeWithMeLifecycleLogger.onConnectionFailed(
                    clientIdValue,
                    connectionContext.pingTracker.pingDirect.value.toInt(),
                    connectionContext.pingTracker.pingUiThread.value.toInt(),
                )
            }
        }
        wireStateFlow.tryEmit(Unit)
    }

    /**
     * Each signal starts a timed attempt on a new transport lifetime and reads the endpoint value
     * current at that moment. A ConnectionFailure is logged and the loop waits for the next
     * signal. Any other exception cancels the coroutineScope and ends observeConnectionInfo.
     */
    private suspend fun collectConnectionInfo(connectionInfoFlow: StateFlow<ClientEndpoint>) {
        coroutineScope {
            wireStateFlow.collect {
                val reconnectionStart = TimeSource.Monotonic.markNow()
                val transportLifetime = connectionLifetimes.next()
                try {
                    connect(transportLifetime, connectionInfoFlow.value)
                    reportReconnectionSucceeded(reconnectionStart.elapsedNow())
                }
                catch (e: ConnectionFailure) {
                    logInfo(log, e.message.orEmpty(), e)
                }
            }
        }
    }

    /**
     * Reports the reconnection with its duration in whole milliseconds, the current ping values
     * converted to Int, and the link type resolved from the connection settings.
     */
    internal fun reportReconnectionSucceeded(reconnectionDuration: Duration) {
        val pingTracker = connectionContext.pingTracker
        CodeWithMeLifecycleUsagesCollector.CodeWithMeLifecycleLogger.onReconnectionSucceeded(
            connectionContext.settings.clientId,
            true,
            clientIdValue,
            pingTracker.pingDirect.value.toInt(),
            pingTracker.pingUiThread.value.toInt(),
            reconnectionDuration.inWholeMilliseconds,
            LinkTypeResolver.resolve(connectionContext.settings),
            remDevLinkFlowType
        )
    }
}
