/*
 * Keeps one wire entry per client id in a concurrent map and removes entries by explicit calls, by
 * termination of an entry's connection lifetime, and by two periodic background sweeps run on the
 * registry's lifetime. An entry is inserted in register only while its connection lifetime is
 * alive, and leaves the map again when that lifetime ends. The expiry sweep drops entries whose
 * last-touched time is older than the timeout, and the trim sweep drops entries whose session uses
 * more bytes than the limit. touch stamps the current time on an entry, while detach clears it,
 * which exempts the entry from both sweeps. Log text is taken from an encoded string table that
 * the companion decodes lazily through decrypt.
 */
package com.intellij.platform.split.connection.registry

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.util.text.Formats
import com.intellij.platform.split.connection.settings.timeout.ConnectionSettings
import com.intellij.platform.split.connection.settings.timeout.ConnectionSettings.TimeoutSettings
import com.intellij.platform.split.connection.creators.TransportInfo
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.threading.coroutines.launch
import org.jetbrains.annotations.TestOnly
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.coroutineContext
import kotlin.time.toJavaDuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive

/**
 * Registry of [WireEntry] instances keyed by [ClientId].
 *
 * Registration is bound to the entry's lifetime. While the registry's [Lifetime] is alive, background loops
 * may remove entries that have been idle longer than the timeout or whose used bytes exceed the configured limit.
 */
class WireEntryRegistry(
  private val lifetime: Lifetime,
  private val autoStart: Boolean = true,
  private val verbose: Boolean = false,
  timeout: Duration? = null,
  private val idleTimeout: Duration? = null,
  private val maxBytes: Long? = null,
) {
  /**
   * Map from client id to its single registered entry; the connection lifetime handler in register
   * and removeEntry both remove from it, and either may run on any thread.
   */
  private val entries = ConcurrentHashMap<ClientId, WireEntry>()
  /**
   * May be null; isExpired then treats no entry as expired, while getTimeout throws instead.
   */
  private val timeout = timeout

  init {
    // Each method derives an Int from its own Long literal and passes it to decrypt together with
    // a slot and a salt to choose and unmask a table string.
    val key = 106875252245750L.toInt()
    ConnectionSettings.logger().debug {
      decrypt(713938290 + 7186, 713938290 - 16274, key) + autoStart +
      decrypt(713938290 + 7189, -713938290 + 20580, key) + verbose +
      decrypt(713938290 + 7188, -713938290 + 2031, key) + timeout?.let { Formats.formatDuration(it) } +
      decrypt(713938290 + 7183, 713938290 - 18760, key) + idleTimeout?.let { Formats.formatDuration(it) } +
      decrypt(713938290 + 7182, -713938290 - 9452, key) + maxBytes
    }

    // Only logs; entries are not cleared when the registry lifetime ends, though both loops stop
    // because they check that lifetime.
    lifetime.onTermination {
      ConnectionSettings.logger().info(decrypt(272363460 - 30268, -272363460 + 29074, 927440604343L.toInt()))
    }

    // The expiry sweep starts only when verbose is set, and getTimeout must succeed first, so a
    // verbose registry built without a timeout throws from the constructor.
    if (verbose) {
      // Fails early when no timeout was given
      getTimeout()
      lifetime.launch(Dispatchers.IO) {
        runExpiryLoop(lifetime, getIdleTimeout())
      }
    }

    // Both sweeps use the idle timeout as their period, not the expiry timeout.
    if (autoStart) {
      lifetime.launch(Dispatchers.IO) {
        runTrimLoop(lifetime, getIdleTimeout())
      }
    }
  }

  /**
   * Throws IllegalStateException when no timeout was passed to the constructor.
   */
  private fun getTimeout(): Duration =
    timeout ?: error(decrypt(2134343880 + 59016, 2134343880 + 40771, 43879546458661L.toInt()))

  /**
   * A value passed to the constructor wins; otherwise the setting is read again on each call, so a
   * change to it affects later calls.
   */
  private fun getIdleTimeout(): Duration = idleTimeout ?: TimeoutSettings.idleTimeout().value.toJavaDuration()

  /**
   * Like getIdleTimeout, the constructor value wins and the setting is read on each call.
   */
  private fun getMaxBytes(): Long = maxBytes ?: TimeoutSettings.maxBytes().value

  /** The current number of registered wire entries. */
  fun size(): Int {
    return entries.size
  }

  /**
   * Answers from the map at the moment of the call; a sweep or lifetime termination may remove the
   * entry right afterwards.
   */
  fun contains(clientId: ClientId): Boolean {
    val key = 125078964082901L.toInt()
    val exists = entries.containsKey(clientId)
    ConnectionSettings.logger().info(decrypt(-926533830 + 46709, 926533830 - 39523, key) + clientId.value +
                                     decrypt(-926533830 + 46706, 926533830 - 23585, key) + exists)
    return exists
  }

  /**
   * Same lookup as find but throws IllegalStateException for an unknown id, which makes disconnect
   * and isExpiredById strict about absent clients.
   */
  fun getRequired(clientId: ClientId): WireEntry {
    val key = 85456586420220L.toInt()
    return find(clientId) ?: throw IllegalStateException(decrypt(377874810 - 3831, 377874810 + 1154, key) + clientId.value +
                                                         decrypt(377874810 - 3832, -377874810 + 4117, key))
  }

  fun find(clientId: ClientId): WireEntry? {
    val key = 38434432953462L.toInt()
    val entry = entries[clientId]
    ConnectionSettings.logger().info(decrypt(1229436600 - 56749, -1229436600 + 50793, key) + clientId.value +
                                     decrypt(1229436600 - 56750, 1229305530 + 61884, key) + entry)
    return entry
  }

  /**
   * Tests each pair as it iterates the concurrent map, so entries added or removed meanwhile may
   * or may not be seen.
   */
  fun filter(filter: (ClientId, WireEntry) -> Boolean): List<WireEntry> {
    return entries.filter { filter(it.key, it.value) }.mapNotNull { it.value }
  }

  /**
   * Returns null both for an unknown client and for a known client whose session has no transport,
   * logging each case differently.
   */
  fun findSession(clientId: ClientId): TransportInfo? {
    val key = 72632566333739L.toInt()
    ConnectionSettings.logger().info(decrypt(-374335920 - 57863, -374335920 - 61927, key) + clientId.value)

    val entry = find(clientId)
    if (entry == null) {
      ConnectionSettings.logger().info(decrypt(-374335920 - 57862, 374335920 + 61316, key) + clientId.value +
                                       decrypt(-374335920 - 57861, 374335920 + 54225, key))
      return null
    }

    val remoteSession = entry.info().session().transport()
    if (remoteSession == null) {
      ConnectionSettings.logger().info(decrypt(-374335920 - 57860, -374335920 - 58056, key) + entry.info().session().name)
      return null
    }

    ConnectionSettings.logger().info(decrypt(-374335920 - 57859, -374466990 + 59983, key) + clientId.value)

    return remoteSession
  }

  /**
   * The lookup and the registration are separate steps, so if another caller registers the same id
   * in between, register throws instead of returning that entry.
   */
  fun getOrCreate(clientId: ClientId, creator: () -> WireEntry): WireEntry {
    val existing = find(clientId)
    if (existing != null) return existing
    val wireEntry = creator()
    register(clientId, wireEntry)
    return wireEntry
  }

  /**
   * Copies the current values so callers can iterate without seeing later changes to the map.
   */
  fun snapshot(): List<WireEntry> {
    return entries.values.toList()
  }

  /**
   * The map change happens inside the connection lifetime bracket, so an entry whose connection
   * has already ended is not added.
   */
  fun register(clientId: ClientId, wireEntry: WireEntry) {
    val key = 115482302347015L.toInt()
    val sessionId = wireEntry.info().session().id()

    val logger = ConnectionSettings.logger()

    logger.info(decrypt(778293660 + 12497, 778293660 + 24011, key) + sessionId +
                decrypt(778293660 + 12498, -778293660 - 43098, key) + clientId.value +
                decrypt(778293660 + 12499, 778293660 + 32609, key))

    wireEntry.info().connection().lifetime.bracketIfAlive(
      {
        val registerKey = 14591762739571L.toInt()
        // putIfAbsent keeps the first entry for an id; a second registration throws and leaves the
        // earlier entry in place.
        val previous = entries.putIfAbsent(clientId, wireEntry)
        if (previous != null) {
          throw IllegalStateException(decrypt(-1758828330 - 9353, 1758828330 - 2215, registerKey) + clientId.value +
                                      decrypt(-1758828330 - 9352, -1758828330 - 3585, registerKey) + previous.info().session().id() +
                                      decrypt(-1758828330 - 9351, -1758828330 - 25821, registerKey))
        }
      },
      {
        val removeKey = 85469963577368L.toInt()
        // The two-argument remove only deletes when the id still maps to this exact entry, so the
        // end of an old connection cannot evict a newer entry registered under the same id.
        entries.remove(clientId, wireEntry)
        ConnectionSettings.logger().info(decrypt(-114424110 + 38549, -114424110 + 41798, removeKey) + clientId.value +
                                         decrypt(-114424110 + 38505, -114424110 + 62593, removeKey))
      }
    )

    logger.info(decrypt(778293660 + 12492, -778293660 - 24390, key) + sessionId +
                decrypt(778293660 + 12493, 778293660 + 39205, key) + clientId.value +
                decrypt(778293660 + 12494, 778293660 + 13196, key))
  }

  /**
   * Strict variant of release: throws IllegalStateException via getRequired if the client is not
   * registered.
   */
  fun disconnect(id: ClientId) {
    val key = 99178609859044L.toInt()
    ConnectionSettings.logger().info(decrypt(774885840 + 55992, -774885840 - 57463, key) + id.value)
    val entry = getRequired(id)
    removeEntry(entry)
  }

  /**
   * Shared removal path for disconnect, release and both sweeps; it does not touch the entry's
   * lifetime, so the termination handler from register may later run its own, then harmless,
   * remove.
   */
  private fun removeEntry(f: WireEntry) {
    val key = 68006323077965L.toInt()
    val info = f.info()
    // Finds the key by identity of the entry value rather than by client id, and removes only the
    // first match; removed is null when the entry was already gone.
    val removed = entries.entries.firstOrNull { it.value === f }?.let { entries.remove(it.key) }

    ConnectionSettings.logger().info(decrypt(189134010 - 48796, -189134010 + 34421, key) + info.session().id() +
                                     decrypt(189134010 - 48795, 189134010 - 39742, key) + f.info().session().clientId().value)

    // Finish the removal on the EDT, whatever the current modality
    lifetime.launch(Dispatchers.EDT + ModalityState.any().asContextElement()) {
      // Runs later on the registry lifetime, so the log line is skipped if that lifetime has ended
      // first.
      ConnectionSettings.logger().info("removeEntry() => Disconnected ${info.session().name}, removed: ${removed != null}")
    }
  }

  /**
   * Lenient variant of disconnect: an unknown client is only logged.
   */
  fun release(clientId: ClientId) {
    val key = 123208568586508L.toInt()
    ConnectionSettings.logger().info(decrypt(1158265590 - 34458, 1158265590 - 27804, key) + clientId.value)

    val wireEntry = find(clientId)

    ConnectionSettings.logger().info(decrypt(1158265590 - 34435, 1158265590 - 47082, key) + clientId.value +
                                     decrypt(1158265590 - 34459, -1158265590 + 22687, key) + (wireEntry != null))

    if (wireEntry != null) removeEntry(wireEntry)
  }

  /**
   * Records the current time as the entry's last-touched time.
   */
  fun touch(f: WireEntry) {
    val key = 93405505669503L.toInt()
    val now = System.currentTimeMillis()

    ConnectionSettings.logger()
      .info(decrypt(1443080700 + 4649, 1443080700 + 11051, key) + f.info().session().id() +
            decrypt(1443080700 + 4650, -1443080700 - 3828, key) + timeFormatter.withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(now)) +
            decrypt(1443080700 + 4651, 1443080700 - 1919, key) + now)

    // Time is wall-clock milliseconds, the same unit isExpired compares against.
    f.setLastTouched(now)
  }

  /**
   * Looks the entry up by id and touches it; an unknown id is only logged.
   */
  fun touchClient(id: ClientId) {
    val key = 50363854675009L.toInt()
    ConnectionSettings.logger().info(decrypt(-1068220500 + 59755, 1068089430 + 56986, key) + id.value +
                                     decrypt(-1068220500 + 59752, 1068089430 + 53665, key))

    val entry = find(id)
    if (entry == null) {
      ConnectionSettings.logger().info(decrypt(-1068220500 + 59794, -1068220500 + 56981, key) + id.value +
                                       decrypt(-1068220500 + 59753, 1068089430 + 53501, key))
      return
    }

    touch(entry)
  }

  /**
   * Iterates the live values, so entries removed by this pass or by other threads during it are
   * handled by the map's weakly consistent iteration.
   */
  fun expireAllIdle() {
    val key = 13439397556295L.toInt()
    ConnectionSettings.logger().debug { decrypt(-444851580 - 38264, -444851580 - 19006, key) + entries.size }
    entries.values.forEach(::expireIfIdle)
  }

  /**
   * Applies the byte limit check to every current entry, removing those above it.
   */
  private fun trimAll() {
    val key = 88956320009777L.toInt()
    ConnectionSettings.logger().debug { decrypt(1042661850 - 34402, -1042661850 + 29207, key) + entries.size }
    entries.values.forEach(::trimLoop)
  }

  /**
   * Does nothing if the client is not registered.
   */
  fun removeOnTermination(id: ClientId) {
    detach(find(id) ?: return)
  }

  /**
   * Clearing the last-touched time keeps the entry in the map but makes isExpired return false and
   * trimLoop skip it.
   */
  fun detach(f: WireEntry) {
    val key = 75021569468232L.toInt()
    ConnectionSettings.logger().info(decrypt(-1375710720 + 21, 1375710720 + 15606, key) + f.info().session().id() +
                                     decrypt(-1375710720, 1375710720 + 6193, key))
    f.setLastTouched(null)
  }

  /**
   * Throws IllegalStateException when the client is not registered, because it goes through
   * getRequired.
   */
  @TestOnly
  fun isExpiredForTest(clientId: ClientId): Boolean {
    return isExpiredById(clientId)
  }

  private fun isExpiredById(id: ClientId): Boolean {
    return isExpired(getRequired(id))
  }

  /**
   * Example: lastTouched 1_000_000, timeout 30 minutes = 1_800_000 ms, so deadline 2_800_000; at
   * now 1_900_000 the remainder is 900 s, logged as 15 minutes, and the result is false.
   */
  private fun isExpired(f: WireEntry): Boolean {
    val key = 12447682563287L.toInt()
    val sessionId = f.info().session().id()
    ConnectionSettings.logger().debug {
      decrypt(-867290190 - 47656, 867290190 + 62747, key) + sessionId + decrypt(-867290190 - 47642, -867290190 - 64600, key)
    }

    // Checks the field directly so a registry without a timeout never expires entries here,
    // instead of letting getTimeout throw.
    if (timeout == null) {
      ConnectionSettings.logger().debug {
        decrypt(-867290190 - 47656, 867290190 + 62747, key) + sessionId + decrypt(-867290190 - 47641, 867421260 - 56123, key)
      }
      return false
    }

    val lastTouched = f.lastTouched()
    // A detached entry, or one never touched, never expires.
    if (lastTouched == null) {
      ConnectionSettings.logger().info(decrypt(-867290190 - 47656, 867290190 + 62747, key) + sessionId +
                                       decrypt(-867290190 - 47640, -867290190 - 52811, key))
      return false
    }

    // An entry counts as expired once now reaches the deadline exactly, since only now < deadline
    // keeps it.
    val deadline = lastTouched + getTimeout().toMillis()
    val now = System.currentTimeMillis()
    if (now < deadline) {
      val remainingSeconds = (deadline - now) / 1000
      val remainingMinutes = remainingSeconds / 60
      ConnectionSettings.logger().debug {
        decrypt(-867290190 - 47656, 867290190 + 62747, key) + sessionId +
        decrypt(-867290190 - 47639, -867421260 + 59793, key) + remainingSeconds +
        decrypt(-867290190 - 47566, 867290190 + 65361, key) + remainingMinutes +
        decrypt(-867290190 - 47565, -867421260 + 54342, key)
      }
      return false
    }

    ConnectionSettings.logger().info(decrypt(-867290190 - 47656, 867290190 + 62747, key) + sessionId +
                                     decrypt(-867290190 - 47564, 867290190 + 59358, key) + f)
    return true
  }

  /**
   * Removes the entry through removeEntry only when isExpired reports it; getTimeout here cannot
   * throw because isExpired already returned false for a null timeout.
   */
  private fun expireIfIdle(wireEntry: WireEntry) {
    val key = 8033184405853L.toInt()
    val sessionId = wireEntry.info().session().id()
    ConnectionSettings.logger().debug {
      decrypt(-1595515110 - 45848, 1595515110 + 31425, key) + sessionId + decrypt(-1595515110 - 45847, 1595515110 + 55290, key)
    }

    if (!isExpired(wireEntry)) {
      ConnectionSettings.logger().debug {
        decrypt(-1595515110 - 45850, 1595515110 + 29693, key) + sessionId + decrypt(-1595515110 - 45849, -1595515110 - 24493, key)
      }
      return
    }

    ConnectionSettings.logger().info(decrypt(-1595515110 - 45850, 1595515110 + 29693, key) + sessionId +
                                     decrypt(-1595515110 - 45820, 1595515110 + 45463, key) + Formats.formatDuration(getTimeout()) +
                                     decrypt(-1595515110 - 45819, -1595515110 - 48811, key))
    removeEntry(wireEntry)
  }

  /**
   * Despite its name this checks one entry once: detached entries are skipped, and the rest are
   * removed when their session's used bytes exceed the limit.
   */
  private fun trimLoop(f: WireEntry) {
    val key = 115915337071330L.toInt()
    val sessionId = f.info().session().id()
    ConnectionSettings.logger().debug {
      decrypt(1535222910 + 60225, -1535353980 + 56280, key) + sessionId + decrypt(1535222910 + 60197, -1535353980 + 58261, key)
    }

    if (f.lastTouched() == null) {
      ConnectionSettings.logger().debug {
        decrypt(1535222910 + 60225, -1535353980 + 56280, key) + sessionId + decrypt(1535222910 + 60196, 1535222910 + 59800, key)
      }
      return
    }

    val usedBytes = f.info().session().usedBytes()
    // The limit is inclusive: with a limit of 104_857_600 bytes, a session using exactly that many
    // stays and one using 104_857_601 is removed.
    if (usedBytes <= getMaxBytes()) {
      ConnectionSettings.logger().debug {
        decrypt(1535222910 + 60225, -1535353980 + 56280, key) + sessionId +
        decrypt(1535222910 + 60199, 1535353980 - 45354, key) + formatBytes(usedBytes) +
        decrypt(1535222910 + 60198, 1535353980 - 64525, key) + formatBytes(getMaxBytes())
      }
      return
    }

    ConnectionSettings.logger().info(decrypt(1535222910 + 60225, -1535353980 + 56280, key) + sessionId +
                                     decrypt(1535222910 + 60201, 1535222910 + 59846, key) + formatBytes(usedBytes) +
                                     decrypt(1535222910 + 60200, 1535353980 - 49246, key) + formatBytes(getMaxBytes()))
    removeEntry(f)
  }

  /**
   * Passes the expiry sweep and its log name to runLoop; the delay argument is always supplied by
   * the constructor.
   */
  private suspend fun runExpiryLoop(lifetime: Lifetime, delay: Duration = getIdleTimeout()) {
    runLoop(lifetime, delay, decrypt(-79559490 + 53299, 79559490 - 57175, 41472283713985L.toInt())) { expireAllIdle() }
  }

  /**
   * Passes the trim sweep and its log name to runLoop with the idle timeout as period.
   */
  private suspend fun runTrimLoop(lifetime: Lifetime, delay: Duration = getIdleTimeout()) {
    runLoop(lifetime, delay, decrypt(-855756030 - 45876, -855756030 - 53795, 102358516402937L.toInt())) { trimAll() }
  }

  /** Runs [action] every [delay] while [lifetime] and the coroutine are alive; failures are logged and the loop goes on. */
  private suspend fun runLoop(lifetime: Lifetime, delay: Duration, moniker: String, action: () -> Unit) {
    val key = 44094634600840L.toInt()
    ConnectionSettings.logger().info(decrypt(1794610440 + 18358, 1794610440 + 12954, key) + moniker +
                                     decrypt(1794610440 + 18357, 1794610440 + 26615, key) + delay)
    // Both conditions are rechecked before every pass, so termination of the registry lifetime or
    // cancellation of the coroutine ends the loop.
    while (lifetime.isAlive && coroutineContext.isActive) {
      try {
        // The action runs before the first delay, so the first sweep happens as soon as the
        // coroutine starts.
        action()
        kotlinx.coroutines.time.delay(delay)
      }
      catch (e: CancellationException) {
        throw e
      }
      catch (e: Throwable) {
        ConnectionSettings.logger().error(decrypt(1794610440 + 18356, 1794610440 + 19261, key) + moniker +
                                          decrypt(1794610440 + 18347, -1794610440 - 14554, key) + e.message, e)
      }
    }
  }

  /**
   * Formats the raw byte count followed by its whole-megabyte value between two table strings.
   */
  private fun formatBytes(bytesSize: Long): String {
    val key = 122106109191612L.toInt()
    val mb = bytesToMegabytes(bytesSize)
    return bytesSize.toString() + decrypt(-189002940 + 34113, -189002940 + 61419, key) + mb +
           decrypt(-189002940 + 34112, 189002940 - 53583, key)
  }

  /**
   * Integer division truncates: 5_000_000 bytes gives 4882 KiB and then 4 MB.
   */
  private fun bytesToMegabytes(bytes: Long): Long = bytes / 1024 / 1024

  companion object {
    /**
     * Filled once by the companion init with the still-masked table strings that decrypt reads by
     * index.
     */
    private val encodedStrings: Array<String?>
    /**
     * Cache of decoded strings, filled lazily by decrypt at the same indices as encodedStrings.
     */
    private val decodedStrings: Array<String?>

    /**
     * Built once from a table pattern and given the system zone in touch before formatting.
     */
    val timeFormatter: DateTimeFormatter

    init {
      // The string table is packed into two blobs; every chunk is preceded by its length
      // and masked with the blob's key.
      val table = arrayOfNulls<String>(82)
      // Running index into the table, shared by both blobs so the second blob's chunks follow the
      // first's.
      var count = 0
      // Each triple gives a blob, the key for its first unmasking layer, and the length of its
      // first chunk; later lengths come from the blob itself.
      for ((blob, blobKey, firstLength) in listOf(Triple("", 119, 8), Triple("", 118, 26))) {
        var position = -1
        var length = firstLength
        while (true) {
          position++
          val chars = blob.substring(position, position + length).toCharArray()
          for (index in chars.indices) {
            val mask = when (index % 7) {
              0 -> 86
              1 -> 78
              2 -> 73
              3 -> 82
              4 -> 41
              5 -> 57
              else -> 112
            }
            // First layer: each char is XORed with the blob key combined with a mask that repeats
            // every seven positions; decrypt removes a second layer later.
            chars[index] = (chars[index].code xor (blobKey xor mask)).toChar()
          }
          table[count++] = String(chars).intern()
          position += length
          if (position >= blob.length) break
          // The char right after a chunk holds the next chunk's length; the position++ at the top
          // of the loop then skips it.
          length = blob[position].code
        }
      }
      encodedStrings = table
      decodedStrings = arrayOfNulls(82)
      timeFormatter = DateTimeFormatter.ofPattern(decrypt(1360768740 - 27186, -1360768740 + 23844, 107364231721360L.toInt()))
    }

    /** Decodes (and caches) the table string selected by [slot] and [key]. */
    private fun decrypt(slot: Int, salt: Int, key: Int): String {
      // The slot, the caller's key and a fixed constant are XORed and cut to 16 bits to give the
      // table index, so each call site's slot only works with its own key.
      val index = (slot xor key xor 0xfffff573.toInt()) and 0xffff
      if (decodedStrings[index] == null) {
        val chars = encodedStrings[index]!!.toCharArray()
        val seeds = intArrayOf(
          224, 19, 31, 197, 143, 91, 179, 21, 25, 249,
          97, 79, 102, 125, 98, 173, 120, 190, 174, 51,
          175, 246, 159, 135, 202, 180, 66, 61, 204, 109,
          44, 84, 14, 226, 103, 191, 12, 56, 13, 251,
          214, 171, 68, 195, 166, 63, 229, 28, 41, 128,
          134, 140, 147, 222, 50, 108, 42, 18, 200, 240,
          230, 146, 71, 10, 65, 37, 93, 144, 5, 95,
          90, 17, 78, 55, 157, 176, 172, 34, 247, 154,
          43, 53, 30, 89, 244, 160, 250, 234, 178, 67,
          177, 153, 184, 158, 252, 223, 231, 238, 156, 152,
          220, 1, 151, 104, 239, 49, 241, 115, 113, 163,
          118, 74, 216, 15, 243, 46, 9, 76, 255, 81,
          185, 141, 85, 142, 92, 106, 210, 69, 107, 96,
          208, 245, 192, 196, 248, 24, 182, 6, 209, 82,
          219, 32, 3, 165, 57, 228, 116, 130, 62, 117,
          124, 217, 52, 23, 59, 150, 203, 227, 70, 36,
          75, 206, 0, 87, 168, 232, 201, 48, 183, 35,
          170, 16, 101, 187, 119, 198, 100, 29, 132, 138,
          64, 45, 4, 11, 212, 54, 162, 221, 145, 186,
          253, 60, 129, 20, 167, 236, 122, 7, 235, 205,
          155, 58, 26, 112, 22, 136, 225, 39, 99, 188,
          123, 111, 114, 169, 149, 199, 2, 77, 127, 105,
          207, 126, 72, 237, 233, 88, 189, 80, 254, 161,
          131, 164, 213, 194, 27, 193, 110, 94, 33, 218,
          139, 181, 121, 73, 133, 148, 242, 86, 8, 215,
          40, 83, 211, 47, 38, 137
        )
        // The seed is picked from the permutation table by the low byte of the string's first
        // masked char.
        val seed = seeds[chars[0].code and 0xff]
        val mixed = salt xor key
        // The low byte and the second byte of salt xor key, each minus the seed modulo 256, give
        // the starting masks for even and odd positions.
        var evenMask = (mixed and 0xff) - seed
        if (evenMask < 0) evenMask += 256
        var oddMask = ((mixed and 0xffff) ushr 8) - seed
        if (oddMask < 0) oddMask += 256
        for (position in chars.indices) {
          if (position % 2 == 0) {
            chars[position] = (chars[position].code xor evenMask).toChar()
            // After each char the mask is rotated right by three bits within a byte and XORed with
            // the decoded char, so every char depends on all earlier chars at the same parity.
            evenMask = (((evenMask ushr 3) or (evenMask shl 5)) xor chars[position].code) and 0xff
          }
          else {
            chars[position] = (chars[position].code xor oddMask).toChar()
            oddMask = (((oddMask ushr 3) or (oddMask shl 5)) xor chars[position].code) and 0xff
          }
        }
        // Stored so later calls with the same index return the cached string without decoding
        // again.
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }
  }

}
