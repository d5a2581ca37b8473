package com.intellij.platform.split.connection.network.turn

import com.intellij.platform.split.connection.network.turn.attribute.TurnAttributeCollector
import com.intellij.platform.split.connection.network.turn.data.ChannelState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.ice4j.TransportAddress
import org.ice4j.attribute.Attribute
import org.ice4j.attribute.AttributeFactory
import org.ice4j.attribute.ErrorCodeAttribute
import org.ice4j.attribute.MessageIntegrityAttribute
import org.ice4j.attribute.NonceAttribute
import org.ice4j.attribute.RealmAttribute
import org.ice4j.message.Message
import org.ice4j.message.MessageFactory
import org.ice4j.message.Request
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.SocketTimeoutException
import java.security.MessageDigest
import java.time.Duration
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference

/**
 * TURN client (RFC 5766) over a UDP socket: allocate, create permission, channel bind and refresh,
 * each sent once without/with the last known nonce and sent again with the server's new realm/nonce
 * when the server answers 401 (Unauthorized) or 438 (Stale Nonce).
 */
class TurnClient(
  private val socket: DatagramSocket,
  val serverAddress: InetSocketAddress,
  private val username: String,
  private val password: String,
  private val responseTimeout: Duration = Duration.ofSeconds(3),
) {
  class ChannelInfo(val channelNumber: Char, val peerAddress: InetSocketAddress) {
    val state: AtomicReference<ChannelState> = AtomicReference(ChannelState.NEW)
    @Volatile var expiresAt: Instant = Instant.EPOCH
      private set

    /** A channel binding lasts 10 minutes from its last successful bind (RFC 5766, 11). */
    fun updateChannelLifetimeFromNow() {
      expiresAt = Instant.now().plus(CHANNEL_LIFETIME)
    }
  }

  @Volatile private var realm: ByteArray? = null
  @Volatile private var nonce: ByteArray? = null

  @Volatile var relayedAddress: InetSocketAddress? = null
    private set
  @Volatile var mappedAddress: InetSocketAddress? = null
    private set
  @Volatile var allocationExpiresAt: Instant? = null
    private set
  @Volatile var allocationLifetime: Duration = Duration.ZERO
    private set

  private val permissions = ConcurrentHashMap<InetSocketAddress, Instant>()
  private val channels = ConcurrentHashMap<Char, ChannelInfo>()

  val permittedPeers: Set<InetSocketAddress> get() = permissions.keys
  val channelInfos: Collection<ChannelInfo> get() = channels.values

  /** Allocates a relayed address; the first request goes without credentials, the server's 401 brings realm and nonce. */
  suspend fun allocate(): Message {
    val first = sendRequest(MessageFactory.createAllocateRequest(UDP_PROTOCOL, false), withAuth = nonce != null)
    if (!needsNewNonce(first)) return checkSuccess(first).let { AllocateTurnRequest(this).invoke(it) }
    val retried = sendRequest(MessageFactory.createAllocateRequest(UDP_PROTOCOL, false), withAuth = true)
    return AllocateWithAuthTurnRequest(this).invoke(checkSuccess(retried))
  }

  suspend fun createPermission(peer: TransportAddress): Message {
    val response = sendWithNonceRetry { MessageFactory.createCreatePermissionRequest(peer, it) }
    return CreatePermissionRequest(this, peer).invoke(checkSuccess(response))
  }

  suspend fun channelBind(channelNumber: Char, peer: TransportAddress): Message {
    getOrPutChannelInfo(channelNumber, peer).state.set(ChannelState.BINDING)
    val response = sendWithNonceRetry { MessageFactory.createChannelBindRequest(channelNumber, peer, it) }
    if (Message.isErrorResponseType(response.messageType)) {
      getOrPutChannelInfo(channelNumber, peer).state.set(ChannelState.EXPIRED)
    }
    return ChannelBindRequest(this, channelNumber, peer).invoke(checkSuccess(response))
  }

  /** Refreshes the allocation for [lifetimeSeconds]; 0 releases it. */
  suspend fun refresh(lifetimeSeconds: Int): Message {
    val response = sendWithNonceRetry { tid -> MessageFactory.createRefreshRequest(lifetimeSeconds).also { it.transactionID = tid } }
    checkSuccess(response)
    updateAllocationLifetime(TurnAttributeCollector.getLifetime(response))
    return response
  }

  fun activateAllocationFromSuccessResponse(message: Message) {
    relayedAddress = TurnAttributeCollector.getRelayedAddress(message)
    mappedAddress = TurnAttributeCollector.getMappedAddress(message)
    updateAllocationLifetime(TurnAttributeCollector.getLifetime(message))
  }

  fun updateAllocationLifetime(lifetime: Duration) {
    allocationLifetime = lifetime
    allocationExpiresAt = Instant.now().plus(lifetime)
  }

  /** A permission lasts 5 minutes from its last install (RFC 5766, 8). */
  fun updatePeerPermissions(peer: TransportAddress) {
    permissions[InetSocketAddress(peer.address, 0)] = Instant.now().plus(PERMISSION_LIFETIME)
  }

  fun getOrPutChannelInfo(channelNumber: Char, peerAddress: InetSocketAddress): ChannelInfo =
    channels.getOrPut(channelNumber) { ChannelInfo(channelNumber, peerAddress) }

  private suspend fun sendWithNonceRetry(create: (ByteArray) -> Request): Message {
    val first = sendRequest(create(newTransactionId()), withAuth = true)
    if (!needsNewNonce(first)) return first
    return sendRequest(create(newTransactionId()), withAuth = true)
  }

  /** 401 or 438 with a NONCE: remember the new realm/nonce; the request is to be sent again. */
  private fun needsNewNonce(response: Message): Boolean {
    val error = response.getAttribute(Attribute.ERROR_CODE) as? ErrorCodeAttribute ?: return false
    if (error.errorCode.code != UNAUTHORIZED && error.errorCode.code != STALE_NONCE) return false
    val newNonce = (response.getAttribute(Attribute.NONCE) as? NonceAttribute)?.nonce ?: return false
    (response.getAttribute(Attribute.REALM) as? RealmAttribute)?.realm?.let { realm = it }
    nonce = newNonce
    return true
  }

  private fun checkSuccess(response: Message): Message {
    val error = response.getAttribute(Attribute.ERROR_CODE) as? ErrorCodeAttribute
    if (Message.isErrorResponseType(response.messageType) || error != null) {
      throw TurnError("TURN error ${error?.errorCode?.code} ${error?.reasonPhrase.orEmpty()}".trim())
    }
    return response
  }

  private suspend fun sendRequest(request: Request, withAuth: Boolean): Message = withContext(Dispatchers.IO) {
    if (request.transactionID == null) request.transactionID = newTransactionId()
    val realm = realm
    val nonce = nonce
    if (withAuth && realm != null && nonce != null) {
      request.putAttribute(AttributeFactory.createUsernameAttribute(username))
      request.putAttribute(AttributeFactory.createRealmAttribute(realm))
      request.putAttribute(AttributeFactory.createNonceAttribute(nonce))
    }
    var bytes = request.encode(null)
    if (withAuth && realm != null && nonce != null) bytes = appendMessageIntegrity(bytes, longTermKey(realm))
    socket.send(DatagramPacket(bytes, bytes.size, serverAddress))
    socket.soTimeout = responseTimeout.toMillis().toInt()
    val buffer = ByteArray(MAX_MESSAGE)
    while (true) {
      val packet = DatagramPacket(buffer, buffer.size)
      try {
        socket.receive(packet)
      }
      catch (e: SocketTimeoutException) {
        throw TurnError("no TURN response from $serverAddress in $responseTimeout", e)
      }
      val message = Message.decode(packet.data, 0, packet.length)
      if (message.transactionID.contentEquals(request.transactionID)) return@withContext message
    }
    @Suppress("UNREACHABLE_CODE") error("unreachable")
  }

  /** key = MD5(username ":" realm ":" password) (RFC 5389, 15.4). */
  private fun longTermKey(realm: ByteArray): ByteArray =
    MessageDigest.getInstance("MD5").digest("$username:${String(realm, Charsets.UTF_8)}:$password".toByteArray(Charsets.UTF_8))

  /** Appends MESSAGE-INTEGRITY: HMAC-SHA1 over the message whose length already counts the attribute. */
  private fun appendMessageIntegrity(message: ByteArray, key: ByteArray): ByteArray {
    val out = message.copyOf(message.size + 24)
    val length = message.size - Message.HEADER_LENGTH + 24
    out[2] = (length shr 8).toByte()
    out[3] = length.toByte()
    val hmac = MessageIntegrityAttribute.calculateHmacSha1(out, 0, message.size, key)
    out[message.size] = 0x00
    out[message.size + 1] = 0x08
    out[message.size + 2] = 0x00
    out[message.size + 3] = 20
    hmac.copyInto(out, message.size + 4)
    return out
  }

  private fun newTransactionId(): ByteArray = ByteArray(Message.TRANSACTION_ID_LENGTH.toInt()).also { random.nextBytes(it) }

  companion object {
    private const val UDP_PROTOCOL: Byte = 17
    private const val UNAUTHORIZED = 401
    private const val STALE_NONCE = 438
    private const val MAX_MESSAGE = 1500
    private val CHANNEL_LIFETIME: Duration = Duration.ofMinutes(10)
    private val PERMISSION_LIFETIME: Duration = Duration.ofMinutes(5)
    private val random = java.security.SecureRandom()
  }
}
