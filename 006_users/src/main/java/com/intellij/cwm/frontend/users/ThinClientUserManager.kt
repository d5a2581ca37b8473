/*
 * Keeps the thin client's view of collaborating users in step with a shared reactive UserModel.
 * Once bindWithModel supplies the model, its users, followers, follow target and following
 * requests flow into the inherited UserManager state for the service lifetime. Local actions such
 * as startFollowing, requestFollowing and jumpTo write back into the same model. Requests fired
 * inside UserRequestFollowingCookie.using are skipped by this instance's own handlers when they
 * come back. Log and error texts come from a companion table that is decoded lazily and cached per
 * index, and bindWithModel must run before any other method that reads model.
 */
package com.intellij.cwm.frontend.users

import com.intellij.cwm.frontend.notifications.GuestNotifications
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.cwm.plugin.common.users.UserNotifications
import com.intellij.cwm.plugin.common.users.UserRequestFollowingCookie
import com.intellij.cwm.plugin.common.users.isHost
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.project.Project
import com.intellij.platform.frontend.split.FrontendProcessInfo
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.RdUserFollowingRequest
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.RdUserProperties
import com.jetbrains.codeWithMe.model.UserModel
import com.jetbrains.rd.platform.RdConstants
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.flowInto
import com.jetbrains.thinclient.unattendedHost.ThinClientUnattendedHostControlHost

internal class ThinClientUserManager(project: Project) : UserManager(project) {

  /**
   * Set once by bindWithModel; any member that reads it earlier throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var model: UserModel

  /**
   * True only when this frontend process is not the controller.
   */
  val cwmActionsAllowed: Boolean
    get() = !FrontendProcessInfo.isController

  internal fun bindWithModel(userModel: UserModel) {
    this.model = userModel

    // For each connectable user, mirrors the model's connected flag into the user's own property
    // while that entry lives; users without properties in the model are left unchanged.
    connectableUsers.view(serviceLifetime) { connectableUserLt, _, connectableUser ->
      model.userProperties[connectableUser.user.userId]?.let { properties ->
        properties.connected.flowInto(connectableUserLt, connectableUser.connected)
      }
    }

    // Each model user is registered under its own entry lifetime, as a copy whose name has
    // characters matching RdConstants.notAllowedNameCharactersRegex removed.
    model.users.view(serviceLifetime) { lifetime, _, user ->
      registerUser(lifetime, sanitizeUser(user))
    }

    // A follower id missing from model.users is treated as a broken model and raises
    // IllegalStateException via error.
    model.followers.view(serviceLifetime) { lifetime, _, userId ->
      val userModel = model.users[userId]
                      ?: error(decryptString(538435560 - 30700, 538435560 - 30119, 114614958867787L) + userId +
                               decryptString(538435560 - 30725, 538435560 - (-27940).toChar().code, 114614958867787L))
      logger.debug {
        decryptString(538435560 - 30726, 538435560 - (-24858).toChar().code, 114614958867787L) +
        userModel.userId.clientIdValue +
        decryptString(538435560 - 30727, -538435560 - -((-22690).toChar().code), 114614958867787L) +
        userModel.name
      }
      // addUnique ties the entry to the follower's lifetime, so it leaves followersList when the
      // id leaves model.followers.
      followersList.addUnique(lifetime, userModel)
    }

    // A null id means following ended; otherwise the lead becomes the user registered under that
    // id, or null if that id is unknown.
    model.follow.advise(serviceLifetime) { userId ->
      if (userId == null) {
        logger.debug {
          decryptString(-1166523000 - -((-328).toChar().code), -1166391930 + -((-9003).toChar().code), 77254743221995L)
        }
      }
      else {
        logger.debug {
          decryptString(-1166523000 - -((-321).toChar().code), -1166523000 - -((-13017).toChar().code), 77254743221995L) +
          userId
        }
      }

      leadProperty.value = userId?.let { model.users[it] }
    }

    // Handles requests from other users; the cookie check drops the echo of a request this client
    // fired itself in requestFollowing.
    model.followingRequest.advise(serviceLifetime) { request ->
      if (UserRequestFollowingCookie.isLocalChange) return@advise
      val userModel = model.users[request.userId]
                      ?: error(decryptString(2100134610 + 16722, 2100134610 + 17916, 61523306374794L) + request.userId +
                               decryptString(2100134610 + 16723, 2100134610 + 17395, 61523306374794L))

      logger.debug {
        decryptString(2100134610 + 16728, -2100134610 - 29816, 61523306374794L) +
        userModel.userId.clientIdValue +
        decryptString(2100134610 + 16729, 2100134610 + 12570, 61523306374794L) +
        userModel.name
      }

      // The user is asked first, and following starts only from the confirmation callback;
      // request.force is passed through to that prompt.
      UserNotifications.askForFollowOtherUser(project, userModel, request.force) {
        startFollowing(userModel)
      }
    }

    model.stopFollowingRequest.advise(serviceLifetime) { remoteId ->
      if (UserRequestFollowingCookie.isLocalChange) return@advise

      // A stop request must target the local user; any other id fails the check with
      // IllegalStateException.
      check(me.value?.userId == remoteId) {
        decryptString(892193490 - 25568, -892193490 - -29535, 56739920790609L)
      }

      // Following is stopped and the notification shown only when something is currently followed,
      // so repeated stop requests stay silent.
      if (lead.value != null) {
        logger.debug { decryptString(892193490 - 25565, 892193490 - 22628, 56739920790609L) }
        stopFollowing()

        GuestNotifications.showFollowingStoppedNotification(project)
      }
    }

    model.followingRetarget.advise(serviceLifetime) { retargetEvent ->
      UserNotifications.showFollowingRetargetNotification(project, retargetEvent.fromUser, retargetEvent.toUser)
    }

    // Enabling the session is deferred to a later event cycle, after all the subscriptions above
    // are in place.
    application.invokeLater {
      sessionEnabledProperty.set(true)
    }
  }

  fun getUserById(id: RdUserId): RdUserModel? {
    return model.users[id]
  }

  override fun getUserProperties(user: RdUserModel): RdUserProperties? {
    return model.userProperties[user.userId]
  }

  override fun jumpTo(user: RdUserModel) {
    logger.debug {
      decryptString(160298610 + (-27891).toChar().code, 160298610 + (-20443).toChar().code, 7485967641538L) + user.userId
    }
    // Only fires the jump event on the model; the reaction happens on the model's other side.
    model.jumpTo.fire(user.userId)
  }

  fun startFollowing(user: RdUserModel) {
    // Matches by value equality; if no entry or more than one matches, userId is null and the
    // assignment clears following rather than failing.
    val userId = model.users.entries.singleOrNull {
      it.value == user
    }?.key
    model.follow.value = userId
    // The snapshot is taken after the assignment, so recentLead holds whatever lead the follow
    // handler has just set.
    recentLead = Property(lead.value)
  }

  fun stopFollowing() {
    // Taken before clearing, so recentLead keeps the lead that was just dropped.
    val previousLead = Property(lead.value)
    model.follow.value = null

    recentLead = previousLead
  }

  fun requestFollowing(user: RdUserModel, force: Boolean) {
    // Wrapping the fire in the cookie marks it as a local change, so this instance's own
    // followingRequest handler ignores it.
    UserRequestFollowingCookie.using {
      model.followingRequest.fire(RdUserFollowingRequest(user.userId, force))
    }
  }

  fun requestStopFollowing(user: RdUserModel) {
    UserRequestFollowingCookie.using {
      model.stopFollowingRequest.fire(user.userId)
    }
  }

  override fun createUserActions(user: RdUserModel) : List<AnAction> {
    // The kick action needs a live remote session; without one, or for the host user, only the
    // base actions are returned.
    val remote = ThinClientUnattendedHostControlHost.getInstance().session.value?.model?.session?.value
    if (remote == null || isHost(user)) {
      return super.createUserActions(user)
    }

    return super.createUserActions(user) + listOf(Separator(), createKickAction(remote, user))
  }

  /**
   * Builds a fresh RdUserModel instead of changing the incoming one; only the id, the cleaned name
   * and the colour bucket are carried over.
   */
  private fun sanitizeUser(user: RdUserModel): RdUserModel {
    return RdUserModel(
      user.userId,
      user.name.replace(RdConstants.notAllowedNameCharactersRegex, ""),
      user.colorBucket
    )
  }

  companion object {
    // Substitution table for the per-string key of the encoded message table
    private val KEY_PERMUTATION = intArrayOf(
      154, 127, 71, 239, 79, 171, 123, 245, 7, 70,
      242, 194, 122, 101, 16, 76, 248, 172, 138, 204,
      175, 30, 189, 152, 45, 66, 54, 197, 42, 2,
      137, 18, 116, 100, 102, 217, 41, 241, 163, 159,
      131, 99, 146, 201, 82, 145, 141, 220, 89, 180,
      47, 98, 228, 140, 134, 110, 40, 104, 173, 218,
      167, 8, 207, 92, 103, 49, 33, 203, 198, 147,
      46, 117, 212, 97, 13, 231, 94, 27, 208, 233,
      170, 193, 48, 157, 253, 9, 120, 39, 124, 105,
      254, 55, 230, 202, 93, 184, 111, 186, 133, 128,
      205, 4, 169, 83, 62, 91, 225, 15, 178, 195,
      118, 14, 177, 32, 164, 135, 36, 90, 221, 129,
      121, 222, 112, 6, 187, 114, 0, 246, 67, 162,
      85, 22, 50, 235, 58, 237, 150, 125, 151, 119,
      61, 24, 165, 106, 192, 236, 214, 247, 252, 74,
      65, 80, 148, 108, 43, 75, 243, 224, 88, 227,
      56, 179, 95, 234, 153, 144, 196, 96, 68, 26,
      20, 168, 158, 35, 29, 136, 109, 5, 199, 77,
      72, 219, 25, 143, 232, 130, 64, 240, 52, 200,
      113, 174, 21, 156, 176, 185, 10, 206, 12, 182,
      213, 86, 23, 142, 81, 53, 249, 132, 63, 87,
      84, 3, 38, 59, 161, 31, 210, 57, 211, 34,
      191, 28, 69, 226, 17, 78, 149, 166, 1, 11,
      223, 251, 215, 160, 51, 181, 190, 126, 44, 107,
      250, 238, 244, 60, 37, 73, 188, 255, 19, 155,
      183, 139, 209, 216, 229, 115
    )

    private val encodedStrings: Array<String?> = decodeStringTable()
    /**
     * Cache for decryptString, with one slot per entry of the 31-entry table.
     */
    private val decodedStrings = arrayOfNulls<String>(31)

    private val logger = Logger.getInstance(ThinClientUserManager::class.java)

    // Splits the packed data into length-prefixed chunks and removes the first encoding layer
    private fun decodeStringTable(): Array<String?> {
      val masks = intArrayOf(79, 74, 59, 104, 18, 124, 109)
      val table = arrayOfNulls<String>(31)
      var count = 0
      for ((data, firstLength, key) in listOf(Triple("", 7, 37), Triple("", 8, 17))) {
        var start = 0
        var length = firstLength
        while (true) {
          val chars = data.substring(start, start + length).toCharArray()
          var index = 0
          do {
            // Each char is XORed with the chunk key combined with a mask that repeats every 7
            // positions.
            chars[index] = (chars[index].code xor (key xor masks[index % 7])).toChar()
            index++
          }
          while (index < chars.size)
          table[count++] = String(chars).intern()
          start += length
          if (start >= data.length) break
          // After the first chunk, each chunk's length is read from the single char that precedes
          // it, and that char is then skipped.
          length = data[start].code
          start++
        }
      }
      return table
    }

    // Decodes an entry of the message table on first use and caches it
    private fun decryptString(first: Int, second: Int, key: Long): String {
      val key32 = key.toInt()
      // The table index is the low 16 bits of first XOR the low 32 bits of key XOR a fixed mask.
      val index = (first xor key32 xor 0xffffa2b8.toInt()) and 0xffff
      // Each index is decoded only once; later calls return the cached interned string.
      if (decodedStrings[index] == null) {
        val chars = encodedStrings[index]!!.toCharArray()
        // The first encoded char picks a table byte that is subtracted from both starting keys,
        // which wrap into 0..255.
        val base = KEY_PERMUTATION[chars[0].code and 0xff]
        val mixed = second xor key32
        var evenKey = (mixed and 0xff) - base
        if (evenKey < 0) {
          evenKey += 256
        }
        // Even positions start from the low byte of second XOR key, and odd positions from the
        // next byte up.
        var oddKey = ((mixed and 0xffff) ushr 8) - base
        if (oddKey < 0) {
          oddKey += 256
        }
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // The key is rotated right by 3 within 8 bits and then mixed with the just-decoded
            // char, so each char depends on all earlier ones at the same parity; for example, key
            // 1 rotates to 32 before the XOR.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }
  }
}
