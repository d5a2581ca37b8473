/*
 * Tracks users in a shared editing session, their per-user properties and colour buckets, and who
 * follows whom. Every entry put in the user map is mirrored into a map of connectable users.
 * Registration also wires that connectable user's connected flag into the user's properties. When
 * the registration lifetime ends, the user, their properties and any follow links to or from them
 * are removed. Follow links are one map from follower to followee, and registering a follower can
 * redirect them to the followee's own target. Subclasses supply the dispatch-thread check that
 * every mutating method calls first and the hook that reports redirected following.
 */
package com.intellij.cwm.plugin.following

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.plugin.common.control.CodeWithMeColors
import com.intellij.cwm.plugin.common.users.ConnectableUser
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.RdUserProperties
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IViewableMap
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableMap
import com.jetbrains.rd.util.reactive.flowInto
import com.jetbrains.rdserver.BackendUserSettings

/**
 * Subclasses decide how thread confinement is checked and how a redirected follow is reported; the
 * given lifetime bounds the users-to-connectable-users mirroring set up in init.
 */
abstract class FollowMeManager(private val lifetime: Lifetime) {
  companion object {
    // Per-position masks applied when unpacking the packed string blobs
    private val STRING_MASK = intArrayOf(20, 82, 63, 69, 127, 8, 11)

    // Start offsets for decoding, selected by the first character of an encoded string
    private val STRING_KEY_OFFSETS = intArrayOf(
      179, 195, 21, 84, 186, 148, 216, 129, 149, 178, 86, 19, 5, 111, 106, 251,
      140, 3, 153, 145, 82, 80, 227, 57, 124, 64, 174, 93, 237, 134, 72, 37,
      157, 87, 20, 206, 49, 13, 171, 60, 1, 96, 190, 45, 63, 183, 252, 250,
      188, 248, 189, 90, 133, 150, 142, 156, 110, 107, 146, 231, 69, 52, 152, 236,
      215, 249, 166, 144, 170, 8, 34, 117, 219, 177, 235, 43, 74, 17, 122, 115,
      51, 25, 118, 92, 238, 4, 125, 247, 154, 212, 32, 28, 112, 27, 208, 29,
      192, 158, 26, 23, 102, 205, 254, 168, 165, 71, 131, 59, 127, 97, 213, 58,
      40, 138, 41, 217, 191, 109, 200, 46, 78, 222, 225, 135, 185, 36, 121, 197,
      255, 141, 70, 79, 73, 223, 15, 62, 139, 226, 193, 243, 211, 105, 224, 245,
      167, 44, 172, 132, 220, 130, 244, 100, 103, 55, 6, 218, 10, 116, 173, 229,
      202, 22, 203, 187, 181, 7, 123, 175, 113, 0, 50, 159, 204, 228, 81, 210,
      221, 151, 24, 88, 180, 2, 120, 39, 163, 33, 209, 85, 240, 38, 101, 214,
      126, 47, 94, 18, 114, 230, 48, 98, 31, 184, 234, 162, 155, 61, 67, 11,
      65, 143, 91, 241, 194, 242, 198, 137, 207, 169, 164, 128, 233, 246, 42, 30,
      89, 108, 95, 160, 9, 253, 77, 14, 232, 83, 104, 66, 176, 182, 136, 239,
      35, 196, 119, 68, 199, 147, 12, 54, 99, 201, 75, 53, 16, 56, 161, 76
    )

    /**
     * Filled once at class initialisation from the packed blobs; decodeString reads slots of this
     * array and caches its results in decodedStrings.
     */
    private val encodedStrings: Array<String?> = unpackStrings()
    /**
     * Lazily filled cache indexed by the same slot as encodedStrings, so each slot is decoded at
     * most once.
     */
    private val decodedStrings = arrayOfNulls<String>(33)

    private val LOG = logger<FollowMeManager>()
    fun getInstance(project: Project): FollowMeManager = project.service<FollowMeManager>()

    private fun unpackStrings(): Array<String?> {
      val result = arrayOfNulls<String>(33)
      val count = unpackBlob("", 8, 2, result, 0)
      unpackBlob("", 13, 22, result, count)
      return result
    }

    // Splits a blob into length-prefixed chunks and unmasks each chunk into the target array
    private fun unpackBlob(blob: String, firstLength: Int, salt: Int, target: Array<String?>, start: Int): Int {
      // Each chunk after the first is prefixed by one character whose code is that chunk's length;
      // the first chunk's length comes from firstLength.
      var count = start
      var length = firstLength
      var pos = 0
      while (true) {
        val chars = blob.substring(pos, pos + length).toCharArray()
        for (i in chars.indices) {
          // Unmasking XORs each character with salt XOR a mask entry that cycles every 7
          // positions, restarting at each chunk.
          chars[i] = (chars[i].code xor (salt xor STRING_MASK[i % 7])).toChar()
        }
        target[count++] = String(chars).intern()
        pos += length
        // Returns the next free index in target so a second blob can continue where the first
        // stopped.
        if (pos >= blob.length) return count
        length = blob[pos].code
        pos++
      }
    }

    private fun decodeString(index: Int, key: Int, seed: Int): String {
      // The slot is index XOR seed XOR a fixed constant, kept to 16 bits; callers pass pairs that
      // land on one of the 33 slots.
      val slot = (index xor seed xor 0x4eb1) and 0xffff
      if (decodedStrings[slot] == null) {
        val chars = encodedStrings[slot]!!.toCharArray()
        // The low byte of the first encoded character selects the start offset subtracted from
        // both key bytes.
        val offset = STRING_KEY_OFFSETS[chars[0].code and 0xff]
        val mixed = key xor seed
        // Even and odd positions use separate rolling keys taken from the low and second bytes of
        // key XOR seed, wrapped into 0..255 after subtracting the offset.
        var evenKey = (mixed and 0xff) - offset
        if (evenKey < 0) evenKey += 256
        var oddKey = ((mixed and 0xffff) ushr 8) - offset
        if (oddKey < 0) oddKey += 256
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // Each step rotates the 8-bit key right by 3 and mixes in the just-decoded character,
            // so every character depends on all earlier ones at the same parity.
            evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }
  }

  private var nextId = 0

  /**
   * Registered users by client id; entries are added in registerUser and removed when the
   * registration lifetime terminates.
   */
  private val myUsers = ViewableMap<ClientId, RdUserModel>()
  private val myUserProperties = ViewableMap<RdUserId, RdUserProperties>()

  // Following users are stored as keys and the users they follow as values.
  private val myFollowers = ViewableMap<ClientId, ClientId>()

  /**
   * Kept in step with myUsers by the flowInto in init; each entry starts with connected set to
   * true.
   */
  private val myConnectableUsers = ViewableMap<ClientId, ConnectableUser>()

  /**
   * Starts at 0; nothing in this class changes it.
   */
  val telephonyUsersCounter: OptProperty<Int> = OptProperty(0)

  /**
   * Holds one entry per registered user, so a bucket shared by two users stays occupied until both
   * are gone.
   */
  private val occupiedColorBuckets: MutableList<Int> = ArrayList()

  val users: IViewableMap<ClientId, RdUserModel>
    get() = myUsers

  val connectableUsers: IViewableMap<ClientId, ConnectableUser>
    get() = myConnectableUsers

  /**
   * Returns a snapshot, not a live view: it copies the map and keeps entries whose connected flag
   * is currently true.
   */
  val connectedUsers: Map<ClientId, ConnectableUser>
    get() = myConnectableUsers.toMap().filterValues { it.connected.value }

  val userProperties: IViewableMap<RdUserId, RdUserProperties>
    get() = myUserProperties

  val followers: IViewableMap<ClientId, ClientId>
    get() = myFollowers

  protected abstract fun assertIsDispatchThread()

  protected abstract fun onFollowingRetargeted(transitiveFollowId: ClientId, who: ClientId, whomUser: RdUserModel)

  init {
    // Creating the ConnectableUser here is what triggers the per-user view installed in
    // registerUser.
    myUsers.flowInto(this.lifetime, myConnectableUsers) { user -> ConnectableUser(user, Property(true)) }
  }

  protected fun initializeHostUser(lifetime: Lifetime) = registerUser(lifetime, ClientId.localId,
                                                                      BackendUserSettings.getHostUserName())

  fun registerUser(lifetime: Lifetime, clientId: ClientId, userName: String) {
    // Only the low 32 bits of the literal are kept.
    val seed = 50595511928310L.toInt()
    assertIsDispatchThread()

    // Registering the same client id twice trips this assertion when assertions are enabled.
    assert(!users.containsKey(clientId)) { decodeString(797167740 + 31431, -797167740 - 14149, seed) + clientId }

    // The chosen bucket depends on the buckets already taken, so it is recorded immediately for
    // the next registration.
    val colorIdx = CodeWithMeColors.calculateColorBucketForUser(userName, occupiedColorBuckets)
    occupiedColorBuckets.add(colorIdx)

    val rdUserId = RdUserId(clientId.value)
    val rdUserProperties = RdUserProperties()

    // Mirror the connected state of the user's ConnectableUser into its properties
    connectableUsers.view(lifetime) { lt, entry ->
      if (entry.key.value == rdUserId.clientIdValue) {
        // Runs for each connectable entry; only the entry whose id value matches this user streams
        // its connected flag into the properties, for as long as that entry exists.
        entry.value.connected.flowInto(lt, rdUserProperties.connected)
      }
    }
    // The view and properties are set up before the user is put into myUsers, so the
    // ConnectableUser created by that put is seen and wired at once.
    myUserProperties[rdUserId] = rdUserProperties

    val rdUser = RdUserModel(rdUserId, userName, colorIdx)
    myUsers[clientId] = rdUser
    LOG.debug {
      decodeString(797167740 + 31430, -797167740 - 39133, seed) + userName +
      decodeString(797167740 + 31429, 797167740 + 39392, seed) + clientId.value
    }

    lifetime.onTermination {
      val terminationSeed = 63714073401652L.toInt()
      assertIsDispatchThread()

      assert(users.containsKey(clientId)) {
        decodeString(-1766430390 - 20914, -1766430390 - 9853, terminationSeed) + clientId.value
      }
      LOG.debug {
        decodeString(-1766430390 - 20911, 1766430390 + 871, terminationSeed) + userName +
        decodeString(-1766430390 - 20912, -1766430390 - 11448, terminationSeed) + clientId.value
      }

      // Removes one occurrence of this user's bucket, leaving other users who share it unaffected.
      occupiedColorBuckets.remove(colorIdx)

      myUsers.remove(clientId)
      myUserProperties.remove(rdUserId)
      // Drops this user's own follow link; the loop below drops links of users who followed them.
      myFollowers.remove(clientId)

      // Cleaning follower's points to the unregistered client
      val iterator = followers.toList().iterator()
      // Iterates a list copy of the followers, so removing entries from myFollowers does not
      // disturb the traversal.
      while (iterator.hasNext()) {
        val (follower, followee) = iterator.next()
        if (followee == clientId) {
          myFollowers.remove(follower)
        }
      }
    }
  }

  fun getUser(clientId: ClientId): RdUserModel {
    assertIsDispatchThread()
    // Throws IllegalStateException rather than returning null when the id is not registered.
    return users[clientId]
           ?: throw IllegalStateException(
             decodeString(878955420 - 64858, 878824350 + 55065, 113491094700283L.toInt()) + clientId)
  }

  fun getUserProperties(rdUserId: RdUserId): RdUserProperties? {
    assertIsDispatchThread()
    return userProperties[rdUserId]
  }

  /**
   * Returns user properties for the user obtained from [clientId].
   * Temporary bridge for `RdUserId -> clientId` transition
   */
  @Deprecated("Do not use. To be removed after ClientId -> RdUserId")
  fun getUserProperties(clientId: ClientId): RdUserProperties {
    // Builds an RdUserId from the client id's value, matching how registerUser keys the properties
    // map.
    assertIsDispatchThread()
    return userProperties[RdUserId(clientId.value)]
           ?: throw IllegalStateException(
             decodeString(104462790 - 64755, 104331720 + 43764, 28492917420648L.toInt()) + clientId)
  }

  fun registerFollower(who: ClientId, whom: ClientId) {
    val seed = 80013679400056L.toInt()
    assertIsDispatchThread()

    assert(who != whom) { decodeString(-1561305840 - 588, 1561305840 + 12709, seed) + who }

    // Both lookups throw if either user is unregistered, before any follow state changes.
    val whoUser = getUser(who)
    val whomUser = getUser(whom)
    LOG.info(decodeString(-1561305840 - 585, 1561305840 + 17212, seed) + whoUser.name +
             decodeString(-1561305840 - 586, 1561305840 + 21463, seed) + who +
             decodeString(-1561305840 - 567, 1561305840 - 2610, seed) + whomUser.name +
             decodeString(-1561305840 - 568, 1561305840 + 411, seed) + whom)

    // Read before the write below so the followee's own target is captured unchanged.
    val transitiveFollowee = followers[whom]
    myFollowers[who] = whom

    // Example: if B follows C and A starts following B, A is redirected to C; if B follows A, A
    // keeps following B, giving a mutual follow.
    if (transitiveFollowee == null || transitiveFollowee == who) return
    myFollowers[who] = transitiveFollowee

    // Reports the redirect with the final target, the follower and the user originally asked for.
    onFollowingRetargeted(transitiveFollowee, who, whomUser)
  }

  fun unregisterFollower(who: ClientId) {
    val seed = 124033097856204L.toInt()
    assertIsDispatchThread()

    val whoUser = getUser(who)
    LOG.info(decodeString(-1262728380 + 28458, -1262728380 + 26731, seed) + whoUser.name +
             decodeString(-1262728380 + 28453, 1262728380 - 15500, seed) + who +
             decodeString(-1262728380 + 28452, 1262728380 - 18949, seed))
    // Removing a follower who follows nobody leaves the map unchanged, but getUser above still
    // requires them to be registered.
    myFollowers.remove(who)
  }

  fun isHostFollowingClient(whom: ClientId): Boolean = isFollowing(who = ClientId.localId, whom)
  fun isClientFollowingHost(who: ClientId): Boolean = isFollowing(who, ClientId.localId)
  /**
   * Only direct links count; a chain A to B to C does not make A follow C.
   */
  fun isFollowing(who: ClientId, whom: ClientId): Boolean = followers[who] == whom

  /**
   * True only when each user directly follows the other.
   */
  fun isFullSyncBetween(user1: ClientId, user2: ClientId): Boolean {
    return isFollowing(user1, user2) && isFollowing(user2, user1)
  }

  fun isFullSyncBetweenHostAndClient(client: ClientId): Boolean {
    return isFollowing(ClientId.localId, client) && isFollowing(client, ClientId.localId)
  }

  /**
   * Scans every follow link and returns the followers whose followee is whom, in map iteration
   * order; empty if none.
   */
  fun getFollowers(whom: ClientId): List<ClientId> {
    return followers.entries.filter { (_, it) -> it == whom }.map { (it, _) -> it }.toList()
  }

  fun getFollowersWithoutHost(whom: ClientId): List<ClientId> {
    return getFollowers(whom).filterNot { it == ClientId.localId }.toList()
  }

}
