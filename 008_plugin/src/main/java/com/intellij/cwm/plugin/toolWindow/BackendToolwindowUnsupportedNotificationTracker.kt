/*
 * Shows a warning banner in the header of each tool window whose backend mode is unsupported, for
 * as long as the session has followers, and takes it down when the followers are gone. Three paths
 * drive it: a message-bus listener handles windows shown later, a follower subscription sweeps all
 * registered windows when followers appear or disappear, and a session-disabled handler clears the
 * per-decorator dismissal flag. Banners go only into an empty decorator header and are recognised
 * by their private panel type, so this code never replaces or removes a header set elsewhere. The
 * bundle keys and the Key name come from a cached string decoder in the companion.
 */
package com.intellij.cwm.plugin.toolWindow

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.plugin.CodeWithMeBackendBundle
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import com.intellij.toolWindow.InternalDecoratorImpl
import com.intellij.ui.ClientProperty
import com.intellij.ui.EditorNotificationPanel
import com.intellij.util.ui.JBUI
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.reactive.whenFalse
import com.jetbrains.rdserver.toolWindow.BackendToolWindowModeProvider

/**
 * All wiring happens in init, so constructing an instance is enough to start tracking.
 */
internal class BackendToolwindowUnsupportedNotificationTracker(val project: Project) {
  companion object {
    // Packed string table, built from two parts of length-prefixed chunks
    private val packedStrings: Array<String?> = unpackStrings()
    /**
     * Cache parallel to packedStrings: decodeString fills a slot on first use and returns it on
     * every later call with the same index.
     */
    private val decodedStrings = arrayOfNulls<String>(8)

    // Key of the first char of a packed string -> shift applied to the decoding keys
    private val firstCharShifts = intArrayOf(
      18, 172, 234, 43, 204, 115, 140, 128, 95, 22,
      100, 142, 177, 70, 102, 200, 217, 194, 25, 0,
      159, 129, 191, 199, 75, 135, 59, 197, 52, 179,
      145, 227, 92, 240, 141, 127, 132, 51, 144, 86,
      58, 14, 34, 72, 183, 126, 96, 16, 65, 89,
      11, 60, 38, 33, 20, 7, 17, 202, 156, 111,
      5, 247, 215, 228, 45, 3, 28, 137, 49, 205,
      255, 158, 201, 6, 101, 123, 61, 54, 218, 114,
      41, 244, 32, 113, 180, 71, 130, 174, 238, 231,
      148, 188, 253, 254, 106, 222, 198, 76, 243, 211,
      104, 164, 8, 229, 225, 85, 203, 185, 98, 66,
      56, 63, 50, 146, 47, 186, 168, 2, 133, 207,
      178, 27, 232, 19, 53, 147, 170, 213, 44, 139,
      163, 9, 46, 1, 220, 99, 235, 110, 245, 239,
      125, 21, 212, 30, 221, 157, 103, 226, 150, 190,
      42, 173, 117, 81, 152, 192, 189, 209, 124, 195,
      37, 214, 196, 208, 64, 224, 167, 246, 74, 97,
      120, 233, 166, 155, 193, 87, 161, 35, 10, 80,
      175, 78, 122, 31, 131, 118, 160, 223, 105, 24,
      83, 67, 121, 77, 248, 184, 236, 12, 162, 230,
      48, 119, 91, 210, 90, 171, 84, 69, 169, 165,
      62, 73, 241, 23, 250, 57, 108, 26, 13, 151,
      136, 107, 79, 88, 29, 109, 116, 219, 82, 206,
      181, 242, 176, 252, 143, 134, 39, 138, 15, 182,
      55, 249, 112, 68, 216, 154, 4, 93, 237, 251,
      153, 187, 36, 149, 40, 94
    )

    // Set on a decorator once the user has closed its notification
    val KEY: Key<Boolean> = Key.create(decodeString(1857261900 - 12846, -1857261900 - -19725, 96050791361659L.toInt()))

    /**
     * Writes into one shared array using a running count across both sources, so strings from the
     * second source follow those of the first. Each source gives its first chunk length directly,
     * and every later length is read from the char just before that chunk.
     */
    private fun unpackStrings(): Array<String?> {
      val strings = arrayOfNulls<String>(8)
      var count = 0
      // Each triple holds the packed text, the length of its first chunk and the key that
      // unpackChunk applies to every chunk from that source.
      for ((packed, firstLength, key) in listOf(Triple("", 7, 34), Triple("", 30, 50))) {
        var start = 0
        var length = firstLength
        while (true) {
          strings[count++] = unpackChunk(packed.substring(start, start + length), key)
          start += length
          if (start >= packed.length) break
          // every further chunk is prefixed by its length
          length = packed[start].code
          // Steps past the length char so the next substring starts at the chunk body.
          start++
        }
      }
      return strings
    }

    /**
     * XORs each char with key xor a seven-entry mask cycled by position, so the char at index 8
     * uses mask[1]. The result is interned, so equal results share one instance.
     */
    private fun unpackChunk(chunk: String, key: Int): String {
      val mask = intArrayOf(125, 67, 58, 98, 127, 3, 100)
      val chars = chunk.toCharArray()
      for (i in chars.indices) {
        chars[i] = (chars[i].code xor (key xor mask[i % 7])).toChar()
      }
      return String(chars).intern()
    }

    private fun decodeString(indexSeed: Int, keySeed: Int, salt: Int): String {
      // Only the low 16 bits are kept, and the result must fall inside the eight slots or the
      // array access throws.
      val index = (indexSeed xor salt xor 0xfffff363.toInt()) and 0xffff
      decodedStrings[index]?.let { return it }
      val chars = packedStrings[index]!!.toCharArray()
      // The shift is chosen from the first packed char before the loop overwrites it. The low byte
      // indexes a 256-entry table, so it is always in range.
      val shift = firstCharShifts[chars[0].code and 0xff]
      val mixed = keySeed xor salt
      // The two starting keys come from the low byte and the next byte of keySeed xor salt, each
      // reduced by shift and wrapped into 0..255. A byte of 10 with a shift of 18 gives -8, which
      // becomes 248.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      // Even and odd positions use separate rolling keys. Each key depends on the char just
      // decoded at the same parity, so decoding must run front to back.
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          // The key is rotated right by 3 within a byte, XORed with the decoded char and masked. A
          // key of 1 rotates to 32, and XOR with 'A' (65) gives 97.
          evenKey = ((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = ((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code and 0xff
        }
      }
      val decoded = String(chars).intern()
      decodedStrings[index] = decoded
      return decoded
    }
  }

  init {
    val connection = project.messageBus.connect()
    // The local session is looked up once and reused for every mode check. The !! makes init throw
    // if no such session exists.
    val projectSession = ClientSessionsManager.getProjectSession(project, ClientId.localId)!!
    // Covers windows opened after followers arrived; a window shown while there are no followers
    // gets no banner.
    connection.subscribe(ToolWindowManagerListener.TOPIC, object : ToolWindowManagerListener {
      override fun toolWindowShown(toolWindow: ToolWindow) {
        if (!hasFollowers()) return
        if (BackendToolWindowModeProvider.getBackendToolWindowMode(toolWindow.id, projectSession).isUnsupported) {
          addNotification(toolWindow)
        }
      }
    })
    // Guards the sweeps so a callback that runs while followers stay non-empty does not re-add
    // banners, and removal runs only once after they empty.
    var isShown = false
    UserManager.getInstance(project).followers.advise(project.lifetime) {
      if (hasFollowers()) {
        if (!isShown) {
          isShown = true

          val toolWindowManager = ToolWindowManager.getInstance(project)

          for (id in toolWindowManager.toolWindowIds) {
            val toolWindow = toolWindowManager.getToolWindow(id) ?: continue
            if (BackendToolWindowModeProvider.getBackendToolWindowMode(id, projectSession).isUnsupported) {
              addNotification(toolWindow)
            }
          }
        }
      }
      else {
        if (!isShown) return@advise
        isShown = false
        val toolWindowManager = ToolWindowManager.getInstance(project)
        for (id in toolWindowManager.toolWindowIds) {
          val toolWindow = toolWindowManager.getToolWindow(id) ?: continue
          removeNotification(toolWindow)
        }
      }
    }
    // Clearing the flag on every decorator lets banners that were dismissed during this session
    // appear again in a later one.
    UserManager.getInstance(project).sessionEnabled.whenFalse(project.lifetime) {
      val toolWindowManager = ToolWindowManager.getInstance(project)
      for (id in toolWindowManager.toolWindowIds) {
        val toolWindow = toolWindowManager.getToolWindow(id) ?: continue
        // Mirrors the guard in addNotification, which sets the flag only on windows that pass this
        // check.
        if (toolWindow.contentManagerIfCreated == null) continue
        val decorator = ((toolWindow as? ToolWindowEx)?.decorator as? InternalDecoratorImpl) ?: continue
        ClientProperty.remove(decorator, KEY)
      }
    }
  }

  private fun hasFollowers(): Boolean {
    return !UserManager.getInstance(project).followers.isEmpty()
  }

  private fun addNotification(window: ToolWindow) {
    if (window.contentManagerIfCreated == null) return
    val decorator = ((window as? ToolWindowEx)?.decorator as? InternalDecoratorImpl) ?: return
    // A banner the user closed stays hidden until the session-disabled handler clears the flag.
    if (ClientProperty.get(decorator, KEY) == true) return

    // If another component already fills the header, this window gets no banner.
    if(decorator.headerComponent == null) {
      val notification = MyNotification()
      notification.setText(CodeWithMeBackendBundle.message(decodeString(-238154190 - -18301, 238154190 - 20640, 114448231671502L.toInt())))
      notification.setToolTipText(CodeWithMeBackendBundle.message(decodeString(-238154190 - -18300, 238154190 - 22849, 114448231671502L.toInt())))
      notification.setCloseAction {
        // Ignores the click if the header is no longer this banner. Otherwise it records the
        // dismissal before clearing the header.
        if (decorator.headerComponent !is MyNotification) return@setCloseAction
        ClientProperty.put(decorator, KEY, true)
        decorator.headerComponent = null
      }
      decorator.headerComponent = notification
    }
  }


  private fun removeNotification(window: ToolWindow) {
    if (window.contentManagerIfCreated == null) return
    val decorator = ((window as? ToolWindowEx)?.decorator as? InternalDecoratorImpl) ?: return

    // Clears only this tracker's own banner and leaves the dismissal flag as it is.
    if (decorator.headerComponent is MyNotification) {
      decorator.headerComponent = null
    }
  }

  /**
   * The dedicated subclass lets the other methods recognise their own banner with an is check. It
   * uses the theme's warning background.
   */
  private class MyNotification : EditorNotificationPanel(JBUI.CurrentTheme.Validator.warningBackgroundColor())
}
