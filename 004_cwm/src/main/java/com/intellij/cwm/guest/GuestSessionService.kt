/*
 * Reports one guest's connection and disconnection on a host to a join-link listener and to
 * lifecycle usage statistics. startSession captures the connection holder, transport endpoint,
 * session id and listener into fields, then on an IO coroutine notifies the listener, resets the
 * start time and logs a connected event. reportSessionEnd reads those fields, so it must run after
 * startSession; it computes the duration, disconnect reason, guest count and user model at once,
 * then notifies the listener and logs a disconnected event on a background child coroutine. Log
 * messages come from a companion-object string table that is decoded on first use and cached.
 */
package com.intellij.cwm.guest

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.backend.common.ClientIdUtils
import com.intellij.cwm.backend.common.GuestConnectionListener
import com.intellij.cwm.backend.host.SplitHub
import com.intellij.cwm.backend.host.join.CwmJoinLinkData
import com.intellij.cwm.plugin.following.FollowMeManager
import com.intellij.cwm.plugin.join.BackendJoinLinkManager
import com.intellij.cwm.plugin.join.withExponentialRetry
import com.intellij.cwm.plugin.permissions.CwmSharedPermissionManager
import com.intellij.cwm.plugin.permissions.toStatisticsData
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.idea.AppMode
import com.intellij.openapi.application.ex.ApplicationManagerEx
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.rd.util.launchChildBackground
import com.intellij.platform.split.connection.TransportType
import com.intellij.platform.split.connection.impl.ConnectionHolder
import com.intellij.platform.split.connection.impl.LocalConnectionValue
import com.intellij.platform.split.connection.impl.holders.ConnectedHolder
import com.intellij.platform.split.connection.impl.transport.endpoints.TransportEndpoint
import com.jetbrains.codeWithMe.identity.CwmClientIdentity
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.platform.codeWithMe.statistics.CodeWithMeLifecycleUsagesCollector
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rdserver.connections.HostConnectionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * One instance per client project session; its mutable fields are written by startSession and its
 * IO coroutine and read by reportSessionEnd.
 */
internal class GuestSessionService(
  private val clientSession: ClientProjectSession,
  private val scope: CoroutineScope
) : LifetimedService() {
  /**
   * reportSessionEnd dereferences this with !!, so calling it before startSession throws.
   */
  private var clientConnection: ConnectionHolder? = null
  /**
   * Null when the holder has no endpoint; handleDisconnect then logs an error and returns, and
   * logGuestConnected's !! throws into its catch.
   */
  var transport: TransportEndpoint? = null
  /**
   * A snapshot taken at start; if it is null, reportSessionEnd logs an error and reports nothing.
   */
  private var sessionId: String? = null
  /**
   * Set only when the join-link data is a CwmJoinLinkData that supplies a listener; otherwise both
   * notify methods skip the callback.
   */
  private var listener: GuestConnectionListener? = null
  /**
   * Set at construction and reset once handleConnect finishes, so the reported duration excludes
   * the connect notification and its retries.
   */
  private var startTimeMillis: Long = System.currentTimeMillis()


  /**
   * The host is cast to HostConnectionManager here, so a host of any other type makes this throw
   * ClassCastException before anything is launched.
   */
  fun startSession() {
    val stringKey = 128844172981108L
    val host = SplitHub.forProject(clientSession.project).host
    val connectedClient = (host as HostConnectionManager).connections.getConnection(clientSession.clientId)
    val joinLinkManager = BackendJoinLinkManager.getInstance(clientSession.project)
    sessionId = joinLinkManager.currentSessionId

    clientConnection = connectedClient.state.holder
    transport = clientConnection?.endpoint

    listener = (joinLinkManager.joinLinkData as? CwmJoinLinkData)?.listenerProvider?.listener
    // The missing-listener error is suppressed when running from sources or in an integration
    // test.
    if (listener == null && !PluginManagerCore.isRunningFromSources() && !ApplicationManagerEx.isInIntegrationTest()) {
      LOG.error(decryptString(-550940772, -550945851, stringKey.toInt()))
    }

    // handleConnect catches every Throwable, so the time reset and the connected log still run
    // when the notification fails.
    scope.launch(Dispatchers.IO) {
      handleConnect(host)
      startTimeMillis = System.currentTimeMillis()
      logGuestConnected()
    }
  }

  fun reportSessionEnd() {
    val stringKey = 110038015707877L
    val host = SplitHub.forProject(clientSession.project).host
    // The reason is picked by whether the holder's current connection value is a
    // LocalConnectionValue.
    val disconnectReason = if (clientConnection!!.connectionState.value is LocalConnectionValue)
      decryptString(953595404, 953587054, stringKey.toInt())
    else
      decryptString(953595403, 953610844, stringKey.toInt())
    // Example: start 1_000_000 ms, now 1_150_000 ms gives 150_000 ms, which logGuestDisconnected
    // reports as 2 minutes.
    val clientConnectionDurationInMillis = System.currentTimeMillis() - startTimeMillis
    val guestUsersInServerSession = clientSession.project.service<GuestSessionCounter>().guestCount
    val guestUserModel = FollowMeManager.getInstance(clientSession.project).getUser(clientSession.clientId)
    val currentSessionId = sessionId
    // Checked before launching, so a missing session id suppresses both the listener callback and
    // the statistics event.
    if (currentSessionId == null) { LOG.error(decryptString(953595402, -953593576, stringKey.toInt())); return }

    // Values above are captured on the calling thread; the coroutine notifies the listener first
    // and logs statistics second.
    scope.launchChildBackground {
      handleDisconnect(host as HostConnectionManager, clientConnectionDurationInMillis, disconnectReason)
      logGuestDisconnected(clientConnectionDurationInMillis, guestUsersInServerSession, guestUserModel, currentSessionId)
    }
  }

  /**
   * Looks the connection up again at run time instead of using the fields. Anonymized id and user
   * subject are null unless the holder is a ConnectedHolder with a CwmClientIdentity; any failure,
   * including one that escapes the retries, becomes a warning.
   */
  private suspend fun handleConnect(connectionManager: HostConnectionManager) {
    val stringKey = 132042932879836L
    try {
      val connectedClient = connectionManager.connections.getConnection(clientSession.clientId)

      val connection = connectedClient.state.holder
      val transport = connection.endpoint ?: run {
        LOG.error(decryptString(-1541653185, -1541650326, stringKey.toInt()))
        return
      }
      val clientIdentity = (connection as? ConnectedHolder)?.ref?.identity as? CwmClientIdentity
      val clientAnonymizedInstallInstanceId = clientIdentity?.let { ClientIdUtils.anonymize(it) }
      val connectedUserSubject = clientIdentity?.userSubject

      val connectionInfo = connectionManager.getConnectionInfo(transport)
      notifyConnected(
        transport.transportType,
        connectionInfo.anonymizedId,
        clientAnonymizedInstallInstanceId,
        connectedUserSubject
      )
    }
    catch (t: Throwable) {
      LOG.warn(decryptString(-1541653188, -1541650498, stringKey.toInt()) + t.message, t)
    }
  }

  /**
   * Unlike handleConnect, reads the transport and holder captured in startSession rather than
   * querying the manager again.
   */
  private suspend fun handleDisconnect(
    connectionManager: HostConnectionManager,
    clientConnectionDurationInMillis: Long,
    disconnectReason: String,
  ) {
    val stringKey = 108793516685194L
    try {
      val transport = transport ?: run {
        LOG.error(decryptString(1995066214, -1995051450, stringKey.toInt()))
        return
      }

      val clientIdentity = (clientConnection as? ConnectedHolder)?.ref?.identity as? CwmClientIdentity
      val clientAnonymizedInstallInstanceId = clientIdentity?.let { ClientIdUtils.anonymize(it) }
      val disconnectedUserSubject = clientIdentity?.userSubject

      val connectionInfo = connectionManager.getConnectionInfo(transport)
      notifyDisconnected(
        transport.transportType,
        connectionInfo.anonymizedId,
        clientConnectionDurationInMillis,
        clientAnonymizedInstallInstanceId,
        disconnectReason,
        disconnectedUserSubject
      )
    }
    catch (t: Throwable) {
      LOG.warn(decryptString(1995066215, -1995047805, stringKey.toInt()) + t.message, t)
    }
  }

  /**
   * Reads the current session id again instead of the captured field; a null id or transport
   * throws NullPointerException, which is logged as a warning.
   */
  private fun logGuestConnected() {
    val stringKey = 131986951097026L
    try {
      val currentGuests = ClientSessionsManager.getProjectSessions(clientSession.project, ClientKind.GUEST).size
      val clientPermissionModel = CwmSharedPermissionManager.getInstance(clientSession.project).getClientPermissionModel(clientSession)
      val currentSessionId = BackendJoinLinkManager.getInstance(clientSession.project).currentSessionId
      CodeWithMeLifecycleUsagesCollector.CodeWithMeLifecycleLogger.onCwmGuestConnected(currentSessionId!!, clientSession.clientId, currentGuests, clientPermissionModel.toStatisticsData(), transport!!.transportType, AppMode.isRemoteDevHost())
    }
    catch (t: Throwable) {
      LOG.warn(decryptString(-1688865244, -1688872361, stringKey.toInt()) + t.message, t)
    }
  }

  private fun logGuestDisconnected(clientConnectionDurationInMillis: Long, currentGuests: Int, user: RdUserModel, sessionId: String?) {
    val stringKey = 2845009887702L
    try {
      // Integer division truncates: 119_999 ms gives 1 minute.
      val clientConnectionDurationInMinutes = (clientConnectionDurationInMillis / 1000 / 60).toInt()
      // The ClientId is rebuilt from the user model's userId rather than taken from the session.
      CodeWithMeLifecycleUsagesCollector.CodeWithMeLifecycleLogger.onCwmGuestDisconnected(sessionId, ClientId(user.userId.clientIdValue), currentGuests, clientConnectionDurationInMinutes)
    }
    catch (t: Throwable) {
      LOG.warn(decryptString(1741552945, 1741526992, stringKey.toInt()) + t.message, t)
    }
  }

  /**
   * The callback runs inside withExponentialRetry with arguments 2.0 and 3; whatever escapes it
   * propagates to handleConnect's catch.
   */
  private suspend fun notifyConnected(
    transportType: TransportType,
    clientAnonymizedInstallId: String?,
    connectedClientMoniker: String?,
    connectedUserSubject: String?
  ) {
    val stringKey = 6813804352194L
    if (listener != null) {
      withExponentialRetry(2.0, 3) {
        listener!!.onConnected(
          transportType.toClientKind(),
          clientAnonymizedInstallId,
          connectedClientMoniker,
          connectedUserSubject
        )
      }
    }
    else if (!PluginManagerCore.isRunningFromSources() && !ApplicationManagerEx.isInIntegrationTest()) {
      LOG.error(decryptString(1986227750, 1986204767, stringKey.toInt()))
    }
  }

  /**
   * Mirrors notifyConnected: same retry wrapper, same missing-listener error rule; failures reach
   * handleDisconnect's catch.
   */
  private suspend fun notifyDisconnected(
    transportType: TransportType,
    clientAnonymizedInstallId: String?,
    clientConnectionDurationInMillis: Long,
    disconnectedClientMoniker: String?,
    disconnectReason: String,
    disconnectedUserSubject: String?
  ) {
    val stringKey = 5065985971249L
    if (listener != null) {
      withExponentialRetry(2.0, 3) {
        listener!!.onDisconnected(
          transportType.toClientKind(),
          clientConnectionDurationInMillis,
          disconnectReason,
          clientAnonymizedInstallId,
          disconnectedClientMoniker,
          disconnectedUserSubject
        )
      }
    }
    else if (!PluginManagerCore.isRunningFromSources() && !ApplicationManagerEx.isInIntegrationTest()) {
      LOG.error(decryptString(-2075432748, 2075436835, stringKey.toInt()))
    }
  }

  /**
   * The tables are shared by all instances; the encoded table is built once when the class is
   * initialized.
   */
  companion object {
    private val encryptedStrings: Array<String?> = loadEncryptedStrings()
    /**
     * Same size as the encoded table, so every index from decryptString must be below 17.
     */
    private val decryptedStrings = arrayOfNulls<String>(17)
    private val LOG = logger<GuestSessionService>()

    // Unpacks the length-prefixed string table, unmasking each chunk with a rotating key.
    private fun loadEncryptedStrings(): Array<String?> {
      val strings = arrayOfNulls<String>(17)
      var count = 0
      var data = ""
      var chunkLength = 14
      var offset = -1
      var seed = 83
      var lastBlock = false
      while (true) {
        offset++
        val chars = data.substring(offset, offset + chunkLength).toCharArray()
        for (i in chars.indices) {
          // The mask cycles through seven values by position within the chunk and is combined with
          // the current block's seed.
          val mask = when (i % 7) {
            0 -> 109
            1 -> 55
            2 -> 100
            3 -> 8
            4 -> 19
            5 -> 1
            else -> 102
          }
          chars[i] = (chars[i].code xor (seed xor mask)).toChar()
        }
        // Entries are stored in order; the character right after a chunk gives the next chunk's
        // length.
        strings[count++] = String(chars).intern()
        offset += chunkLength
        if (offset < data.length) {
          chunkLength = data[offset].code
          continue
        }
        // Two blocks are read, each with its own seed, chunk length and data; the loop ends after
        // the second.
        if (lastBlock) break
        data = ""
        chunkLength = 'G'.code
        offset = -1
        seed = 4
        lastBlock = true
      }
      return strings
    }

    // Decodes and caches a table entry selected by the given id and key.
    private fun decryptString(id: Int, seed: Int, key: Int): String {
      // The key is the low 32 bits of the caller's stringKey; the index is the low 16 bits of id,
      // key and a constant xored together.
      val index = (id xor key xor 0x3cea) and 0xffff
      // Each entry is decoded once; later calls return the cached string.
      if (decryptedStrings[index] == null) {
        val chars = encryptedStrings[index]!!.toCharArray()
        val shifts = intArrayOf(
          3, 13, 151, 16, 150, 31, 159, 53, 152, 204,
          6, 1, 57, 77, 32, 50, 189, 44, 114, 59,
          246, 190, 224, 48, 209, 235, 104, 218, 248, 171,
          63, 65, 252, 197, 89, 143, 92, 230, 187, 160,
          38, 81, 22, 200, 195, 66, 98, 237, 146, 80,
          61, 94, 96, 124, 67, 158, 110, 8, 250, 119,
          137, 68, 56, 18, 125, 205, 203, 157, 138, 42,
          24, 177, 155, 39, 179, 40, 156, 85, 35, 176,
          167, 43, 129, 198, 226, 4, 37, 116, 213, 54,
          70, 108, 206, 217, 78, 83, 29, 60, 220, 174,
          91, 216, 106, 239, 251, 51, 49, 27, 113, 202,
          19, 45, 115, 41, 23, 111, 133, 28, 74, 109,
          201, 214, 162, 183, 107, 243, 255, 245, 139, 149,
          126, 123, 130, 148, 25, 173, 208, 26, 103, 15,
          128, 231, 240, 169, 21, 247, 134, 182, 144, 58,
          234, 11, 168, 76, 142, 87, 52, 84, 175, 136,
          221, 225, 163, 191, 121, 9, 181, 178, 227, 229,
          82, 228, 95, 122, 10, 117, 30, 72, 154, 99,
          112, 34, 5, 105, 236, 7, 71, 254, 238, 223,
          233, 241, 219, 188, 102, 46, 145, 215, 192, 73,
          161, 141, 93, 147, 170, 47, 127, 165, 164, 212,
          120, 36, 249, 33, 20, 232, 2, 196, 222, 186,
          69, 184, 62, 140, 180, 210, 194, 207, 55, 118,
          97, 244, 172, 86, 185, 211, 88, 12, 17, 100,
          253, 14, 131, 64, 90, 193, 153, 199, 75, 242,
          166, 135, 101, 0, 132, 79
        )
        // The low byte of the first encoded character selects the shift through this 256-entry
        // table.
        val shift = shifts[chars[0].code and 0xff]
        val mixed = seed xor key
        // Both masks subtract the shift with wraparound: low byte 10 and shift 20 gives -10,
        // corrected to 246.
        var evenMask = (mixed and 0xff) - shift
        if (evenMask < 0) evenMask += 256
        var oddMask = ((mixed and 0xffff) ushr 8) - shift
        if (oddMask < 0) oddMask += 256
        // Even and odd positions use separate masks. After each character its mask is rotated
        // right by 3 bits within 8 bits (1 becomes 32) and xored with the decoded character, so
        // each output depends on earlier ones of the same parity.
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenMask).toChar()
            evenMask = (((evenMask ushr 3) or (evenMask shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddMask).toChar()
            oddMask = (((oddMask ushr 3) or (oddMask shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Interning makes repeated lookups return one shared instance.
        decryptedStrings[index] = String(chars).intern()
      }
      return decryptedStrings[index]!!
    }
  }
}
