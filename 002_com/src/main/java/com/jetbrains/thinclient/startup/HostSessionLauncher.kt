/*
 * Starts a client session over a connection and keeps it running until the calling coroutine is
 * cancelled. runWithConnection either runs the action directly or, when the connection info's J()
 * flag is set, goes through startHostSession. That path resolves a product descriptor and a plugin
 * list by reflective calls, registers the connection for the span of a lifetime, and unregisters
 * it when that lifetime ends. The session object is built on demand: registerConnection hands a
 * factory to the connection descriptor, and the factory reads a certificate extension before
 * createSession picks one of two session types. Callbacks given to the session send disconnect and
 * licensing data back over the protocol's host control model, and debug messages come from a
 * string table that init fills and decrypt unpacks on first use.
 */
package com.jetbrains.thinclient.startup

import com.intellij.ide.U.J.U6
import com.intellij.ide.U.J.U8
import com.intellij.ide.U.J.UM
import com.intellij.ide.U.J.UR
import com.intellij.ide.U.f
import com.intellij.ide.U.w.U
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.removeUserData
import com.intellij.platform.split.connection.J.Q
import com.intellij.platform.split.connection.J.q
import com.intellij.platform.split.connection.J.v
import com.intellij.platform.split.connection.J.w
import com.intellij.ui.LicensingFacade
import com.intellij.util.Producer
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.codeWithMeUnattendedHostControlModel
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.thinclient.startup.certificates.CertificateExtensions
import com.jetbrains.thinclient.startup.errors.UnknownProductException
import com.jetbrains.thinclient.ui.DisconnectHelper
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.CompletableFuture
import java.util.function.BiConsumer
import java.util.function.Function
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import org.bouncycastle.asn1.ASN1ObjectIdentifier

/**
 * A singleton, so the string table is built once when the object is initialised and every decrypt
 * call shares it.
 */
object HostSessionLauncher {
    // per-position masks for the packed string table
    private val SEGMENT_KEYS = intArrayOf(126, 54, 78, 70, 81, 57, 109)

    // initial key shift, selected by the first char of an encrypted string
    private val KEY_SHIFTS = intArrayOf(
        28, 213, 29, 49, 248, 147, 202, 11, 61, 243,
        15, 132, 13, 178, 119, 83, 50, 7, 96, 6,
        92, 207, 71, 214, 151, 30, 201, 168, 164, 52,
        65, 232, 27, 123, 184, 10, 17, 41, 255, 192,
        129, 152, 231, 219, 57, 118, 163, 91, 143, 162,
        9, 251, 190, 48, 2, 107, 159, 211, 59, 124,
        140, 198, 100, 68, 149, 112, 55, 221, 4, 101,
        90, 161, 253, 87, 177, 95, 245, 176, 222, 227,
        154, 46, 108, 23, 247, 51, 21, 85, 230, 187,
        39, 93, 60, 127, 182, 246, 153, 239, 254, 43,
        200, 98, 89, 175, 137, 115, 24, 183, 158, 157,
        126, 242, 31, 66, 5, 155, 215, 223, 32, 144,
        141, 8, 36, 54, 42, 72, 26, 105, 180, 195,
        77, 121, 40, 146, 88, 165, 136, 229, 19, 235,
        130, 189, 225, 172, 131, 75, 97, 194, 113, 210,
        224, 208, 3, 171, 16, 133, 220, 58, 193, 206,
        79, 226, 103, 62, 38, 34, 128, 76, 134, 237,
        109, 138, 234, 20, 240, 22, 212, 233, 33, 142,
        197, 166, 110, 139, 18, 14, 82, 64, 216, 74,
        99, 117, 102, 228, 69, 150, 205, 169, 104, 73,
        244, 125, 84, 148, 181, 145, 114, 252, 209, 67,
        47, 37, 160, 120, 179, 188, 70, 238, 1, 35,
        217, 25, 135, 63, 218, 44, 81, 186, 167, 191,
        196, 12, 56, 250, 199, 156, 116, 0, 111, 122,
        78, 53, 106, 204, 236, 86, 173, 185, 249, 203,
        241, 94, 45, 170, 80, 174
    )

    /**
     * Holds the unpacked segments in the order they were read; decrypt's slot indexes into it.
     */
    private val encryptedStrings: Array<String?>
    /**
     * Cache parallel to encryptedStrings: a slot stays null until decrypt first resolves it, then
     * keeps the interned result.
     */
    private val decryptedStrings: Array<String?>

    init {
        // Room for 12 entries, filled in order across both blobs by the shared counter.
        val strings = arrayOfNulls<String>(12)
        var count = 0
        // two packed blobs of length-prefixed segments, each masked with its own key
        for ((blob, firstLength, blobKey) in listOf(Triple("", 47, 56), Triple("", 11, 79))) {
            // Only the first segment length comes from the triple; each later length is the code
            // of the char that follows the previous segment.
            var segmentLength = firstLength
            // Starting at -1 makes the increment at the top of the loop land on 0 for the first
            // segment and step past the length char afterwards. With a first length of 47, the
            // segment is 0..46, the length char is at 47 and the next segment starts at 48.
            var position = -1
            while (true) {
                position++
                val chars = blob.substring(position, position + segmentLength).toCharArray()
                var j = 0
                do {
                    // The mask is blobKey xor SEGMENT_KEYS[j % 7], so it cycles every seven
                    // characters and restarts at index 0 for each new segment.
                    chars[j] = (chars[j].code xor (blobKey xor SEGMENT_KEYS[j % 7])).toChar()
                    j++
                } while (j < chars.size)
                // Interning makes equal entries share one instance.
                strings[count++] = String(chars).intern()
                position += segmentLength
                // Reaching the end of the blob ends this blob; otherwise the char at position
                // gives the next segment's length.
                if (position >= blob.length) break
                segmentLength = blob[position].code
            }
        }
        encryptedStrings = strings
        decryptedStrings = arrayOfNulls(12)
    }

     private val logger: Logger = Logger.getInstance(HostSessionLauncher::class.java)

    /**
     * Declared to return Nothing because both branches suspend until cancellation, so the call
     * only ends by an exception, including the coroutine's CancellationException.
     */
    suspend fun runWithConnection(connection: ClientConnection, action: suspend CoroutineScope.() -> Unit): Nothing {
        if (connection.connectionInfo().J()) {
            startHostSession(connection, action)
        }
        else {
            // coroutineScope keeps any children that action launches alive, and awaitCancellation
            // holds the scope open after action returns.
            coroutineScope {
                action()
                awaitCancellation()
            }
        }
    }

    private suspend fun startHostSession(connection: ClientConnection, action: suspend CoroutineScope.() -> Unit): Nothing {
        // Each method has its own seed, and it is combined with fixed constants to form the keys
        // passed to the reflective lookup helpers.
        val seed = 38884702787695L
        val unattendedModeWindowFrame = connection.connectionInfo()
        val productInfo = connection.productInfo()

        val data = com.jetbrains.codeWithMe.model.w.a(productInfo.F(), seed xor 0x97ec9bc0b82L)
        val descriptorLookup = com.jetbrains.codeWithMe.model.w.d(-7192727561198703146L, seed)
        // The descriptor comes from a static reflective call with a null receiver. Unwrapping
        // InvocationTargetException lets callers see the exception the target itself threw.
        val platformProductDescriptor = try {
            descriptorLookup.invoke(null, *data) as f?
        } catch (e: InvocationTargetException) {
            throw e.targetException
        }

        // A null descriptor means the product info was not matched, and the launch stops here
        // before anything is registered.
        platformProductDescriptor ?: throw UnknownProductException(productInfo)

        val protocol = connection.protocol()
        // Plugins are resolved before registration so the session factory built later can capture
        // the finished list.
        val plugins: List<U> = loadPlugins(protocol, productInfo)

        val descriptorArgs = com.jetbrains.codeWithMe.model.w.a(seed xor 0x7d122cbb371L)
        val connDescriptorLookup = com.jetbrains.codeWithMe.model.w.d(-7181664352360834440L, seed)
        val connDescriptor = try {
            connDescriptorLookup.invoke(null, *descriptorArgs) as UM?
        } catch (e: InvocationTargetException) {
            throw e.targetException
        }
        // The id is read once, so the unregister lambda removes exactly the id this launch
        // registered.
        val connectionId = connection.connectionInfo().U()

        // Key read from a static field. registerConnection stores the connection id on the
        // application under it, and unregisterConnection removes it.
        @Suppress("UNCHECKED_CAST")
        val token: Key<String> = com.jetbrains.codeWithMe.model.w.c(-7181731748345667019L, seed).get(null) as Key<String>

        val definition = LifetimeDefinition()
        try {
            // bracketOrThrow runs the first lambda now and the second when the lifetime
            // terminates, so registration and unregistration stay paired.
            definition.lifetime.bracketOrThrow(
                {
                    registerConnection(token,
                        connection,
                        connDescriptor,
                        unattendedModeWindowFrame,
                        protocol,
                        productInfo,
                        platformProductDescriptor,
                        plugins
                    )
                }, {
                    unregisterConnection(connDescriptor, connectionId, token)
                })
            // The caller's context is captured before the IO switch, so action still runs under
            // the caller's dispatcher and context elements.
            val callerContext = coroutineContext
            withContext(Dispatchers.IO) {
                withContext(callerContext) {
                    action()
                }
            }
            // Keeps the registration alive after action returns. Cancellation then unwinds into
            // the finally block.
            awaitCancellation()
        } finally {
            // Terminating the definition runs unregisterConnection whether the launch ended by
            // cancellation or by an exception.
            definition.terminate()
        }
    }

    private fun createSession(
        protocol: IProtocol,
        productInfo: w,
        platformProductDescriptor: f,
        backendPlugins: List<U>,
        flsUrl: String
    ): U6 {
        val seed = 44540083153615L
        // Three keys derived from the seed: one for the plugin-id lookup, one split across U8's
        // constructor arguments, and one passed whole to UR.
        val pluginLookupKey = seed xor 0x5e9787c2faf7L
        val constructorKey = seed xor 0x3d2504eb2e16L
        val fallbackKey = seed xor 0x94afc4ffbc5L
        val onDisconnect: (Project, Boolean) -> Unit = { project, autoDisconnect ->
            disconnectIfNeeded(protocol, project, autoDisconnect)
        }
        val onLicensingFacade: (Project, LicensingFacade) -> Unit = { project, facade ->
            pushLicensingFacade(protocol, project, facade)
        }
        // Both session types receive the same config directory, default-project future and
        // callback pair.
        val configDir = PathManager.getOriginalConfigDir().toFile()
        val defaultProject = CompletableFuture.completedFuture(ProjectManager.getInstance().defaultProject)

        // U8 is chosen only when productInfo.J() is true and some plugin's U() id equals the
        // string returned by the reflective call. In every other case the method falls through to
        // UR.
        if (productInfo.J()) {
            val matchingPlugin = productInfo.plugins().firstOrNull { plugin: v ->
                val pluginId = plugin.U()
                // The holder, arguments and method are looked up again for each plugin tested, and
                // firstOrNull stops at the first match.
                val holder = com.jetbrains.codeWithMe.model.w.c(-5868732488485499124L, seed).get(null)
                val args = com.jetbrains.codeWithMe.model.w.a(pluginLookupKey)
                val method = com.jetbrains.codeWithMe.model.w.d(-6072085939392192986L, seed)
                val expectedId = try {
                    method.invoke(holder, *args) as String?
                } catch (e: InvocationTargetException) {
                    throw e.targetException
                }
                pluginId == expectedId
            }
            if (matchingPlugin != null) {
                // constructorKey is split into three parts: ushr 48 gives bits 63..48 as a short,
                // shl 16 ushr 48 gives bits 47..32 as a short, and shl 32 ushr 32 gives the low 32
                // bits as an int.
                return U8(
                    platformProductDescriptor,
                    productInfo.w(),
                    (constructorKey ushr 48).toInt().toShort(),
                    productInfo.sessionId(),
                    backendPlugins,
                    flsUrl,
                    defaultProject,
                    BiConsumer(onDisconnect),
                    (constructorKey shl 16 ushr 48).toInt().toShort(),
                    BiConsumer(onLicensingFacade),
                    configDir,
                    (constructorKey shl 32 ushr 32).toInt()
                )
            }
        }
        return UR(
            platformProductDescriptor,
            productInfo.U(),
            productInfo.w(),
            productInfo.sessionId(),
            productInfo.I(),
            backendPlugins,
            flsUrl,
            defaultProject,
            BiConsumer(onDisconnect),
            BiConsumer(onLicensingFacade),
            configDir,
            fallbackKey
        )
    }

    /**
     * Maps each plugin entry one to one through a static reflective factory. An empty plugin list
     * gives an empty result.
     */
    private fun loadPlugins(protocol: IProtocol, productInfo: w): List<U> {
        val seed = 131993169382214L
        val plugins = productInfo.plugins().map { plugin: v ->
            if (logger.isDebugEnabled) logger.debug(decrypt(-234424800, 234453242, seed.toInt()) + plugin.w(), null)
            val pluginId = PluginId.getId(plugin.J())
            val args = com.jetbrains.codeWithMe.model.w.a(
                plugin.w(),
                pluginId,
                plugin.U(),
                plugin.U(),
                plugin.U(),
                plugin.J(),
                Producer { isPluginEnabled(protocol, pluginId) }
            )
            val method = com.jetbrains.codeWithMe.model.w.d(5694777216843295144L, seed)
            try {
                method.invoke(null, *args) as U
            } catch (e: InvocationTargetException) {
                throw e.targetException
            }
        }
        // Logs the number of plugins mapped, which equals the number of plugins in productInfo.
        if (logger.isDebugEnabled) logger.debug(decrypt(-234424799, -234436002, seed.toInt()) + plugins.size, null)
        return plugins
    }

    private fun registerConnection(
        token: Key<String>,
        connection: ClientConnection,
        connDescriptor: UM?,
        unattendedModeWindowFrame: Q,
        protocol: IProtocol,
        productInfo: w,
        platformProductDescriptor: f,
        plugins: List<U>
    ): U6 {
        val seed = 21520121932307L
        val keyBits = seed xor 0x3098b7d6ee3dL
        if (logger.isDebugEnabled) logger.debug(decrypt(1959171955, 1959183657, seed.toInt()), null)
        // The id is stored before the reflective registration call, so it is already visible on
        // the application if that call fails.
        application.putUserData(token, connection.connectionInfo().U())

        val connectionId = unattendedModeWindowFrame.U()
        // The factory ignores its string argument and builds a new session from the values
        // captured here each time it is invoked.
        val sessionFactory: (String) -> U6 = { _ ->
            createSessionDescriptor(protocol, productInfo, platformProductDescriptor, plugins, connection)
        }
        // keyBits is split the same way as in createSession: the top two 16-bit parts as shorts,
        // then the low 32 bits as an int.
        val args = com.jetbrains.codeWithMe.model.w.a(
            connectionId,
            (keyBits ushr 48).toInt().toShort(),
            (keyBits shl 16 ushr 48).toInt().toShort(),
            (keyBits shl 32 ushr 32).toInt(),
            Function<String, U6> { sessionFactory(it) }
        )
        val method = com.jetbrains.codeWithMe.model.w.d(3337972305425692673L, seed)
        return try {
            // Called on connDescriptor itself. The U6 it returns becomes the result of the
            // registration lambda.
            method.invoke(connDescriptor, *args) as U6
        } catch (e: InvocationTargetException) {
            throw e.targetException
        }
    }

    private fun createSessionDescriptor(
        protocol: IProtocol,
        productInfo: w,
        platformProductDescriptor: f,
        plugins: List<U>,
        connection: ClientConnection
    ): U6 {
        val seed = 64253041229730L
        val certificate = connection.certificate()
        // The identifier is turned into a string by a reflective call, and that string names the
        // certificate extension to read.
        val identifier: ASN1ObjectIdentifier = q.F.J()
        val args = com.jetbrains.codeWithMe.model.w.d()
        val method = com.jetbrains.codeWithMe.model.w.d(-4908868165796209813L, seed)
        val oid = try {
            method.invoke(identifier, *args) as String
        } catch (e: InvocationTargetException) {
            throw e.targetException
        }
        // The extension value read from the connection's certificate is what createSession
        // receives as flsUrl.
        return createSession(
            protocol,
            productInfo,
            platformProductDescriptor,
            plugins,
            CertificateExtensions.readExtension(certificate, oid)
        )
    }

    private fun unregisterConnection(connDescriptor: UM?, connectionId: String, token: Key<String>) {
        val seed = 139058653989477L
        // Passes the same connection id that registration used, together with a seed-derived key.
        val args = com.jetbrains.codeWithMe.model.w.a(connectionId, seed xor 0x3382bb6903b9L)
        val method = com.jetbrains.codeWithMe.model.w.d(-8203551194508950491L, seed)
        try {
            method.invoke(connDescriptor, *args)
        } catch (e: InvocationTargetException) {
            throw e.targetException
        }
        application.removeUserData(token)
    }

    private fun disconnectIfNeeded(protocol: IProtocol, project: Project, autoDisconnect: Boolean) {
        // The host is asked only when autoDisconnect is true, because && short-circuits. It stays
        // connected only if the host reports the license as valid.
        val keepConnected = autoDisconnect && runBlockingCancellable {
            protocol.codeWithMeUnattendedHostControlModel.isLicenseValid.sync(Unit)
        }

        // A false autoDisconnect always forces a disconnect, without asking the host.
        if (!keepConnected) {
            DisconnectHelper.forceDisconnect()
        }
    }

    private fun pushLicensingFacade(protocol: IProtocol, project: Project, licensingFacade: LicensingFacade) {
        val seed = 102316625306442L
        val licensingFacadeJson = protocol.codeWithMeUnattendedHostControlModel.licensingFacadeJson
        val args = com.jetbrains.codeWithMe.model.w.d()
        val method = com.jetbrains.codeWithMe.model.w.d(2812765183450668102L, seed)
        // The facade is turned into JSON by a reflective no-argument call, and the result replaces
        // the host model's licensingFacadeJson value.
        val json = try {
            method.invoke(licensingFacade, *args) as String
        } catch (e: InvocationTargetException) {
            throw e.targetException
        }
        licensingFacadeJson.set(json)
    }

    /**
     * Blocks the calling thread until the host answers for this plugin id, while staying
     * cancellable through runBlockingCancellable.
     */
    private fun isPluginEnabled(protocol: IProtocol, pluginId: PluginId): Boolean = runBlockingCancellable {
        val model = protocol.codeWithMeUnattendedHostControlModel
        model.isPluginEnabled.sync(pluginId.idString)
    }

    // resolves an entry of the packed string table, caching the result
    private fun decrypt(index: Int, key: Int, seed: Int): String {
        // Only the low 16 bits of the combined value are kept as the table slot.
        val slot = (index xor seed xor 0xffffbd64.toInt()) and 0xffff
        if (decryptedStrings[slot] == null) {
            val chars = encryptedStrings[slot]!!.toCharArray()
            // The first character's low byte picks the starting shift from KEY_SHIFTS.
            val shift = KEY_SHIFTS[chars[0].code and 0xff]
            val mixed = key xor seed
            // The even-position key comes from the low byte of key xor seed, and the odd-position
            // key from the next byte. Each is reduced by the shift and wrapped into 0..255: a byte
            // of 10 with a shift of 20 gives -10, which becomes 246.
            var evenKey = (mixed and 0xff) - shift
            if (evenKey < 0) {
                evenKey += 256
            }
            var oddKey = ((mixed and 0xffff) ushr 8) - shift
            if (oddKey < 0) {
                oddKey += 256
            }
            // Characters alternate between the two keys. After each one, its key is rotated right
            // by 3 within 8 bits and xored with the decoded character, so each output depends on
            // the earlier outputs of the same parity. For example, a key of 1 becomes 32 before
            // that xor.
            for (j in chars.indices) {
                if (j % 2 == 0) {
                    chars[j] = (chars[j].code xor evenKey).toChar()
                    evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
                } else {
                    chars[j] = (chars[j].code xor oddKey).toChar()
                    oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
                }
            }
            // The result is cached, so later calls for the same slot skip the decoding loop.
            decryptedStrings[slot] = String(chars).intern()
        }
        return decryptedStrings[slot]!!
    }
}
