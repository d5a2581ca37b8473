/*
 * Mirrors per-client port events into the row lists held by a PortForwardingTabState, so the port
 * forwarding tab follows the ports. Each listener callback ignores ports that ForwardedPortUtil
 * reports as non-user TCP ports, finds the matching row through findForwardedPortUiDataForPort,
 * and then adds, removes or updates properties on that row. Only portAdded creates rows, and it
 * does nothing while the state is saving. The companion holds encoded log messages that decrypt
 * decodes on first use and caches.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortListener
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.portForwarding.utils.ForwardedPortUtil
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardPortUiDataFactory
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedPortUiData
import javax.swing.Icon

/**
 * Keeps no rows of its own: every callback reads and writes the lists inside state, and lifetime
 * is only handed to the factory when portAdded builds a new row.
 */
internal class PortForwardingTabStateUpdater(
  private val lifetime: Lifetime,
  private val state: PortForwardingTabState,
) : PerClientPortListener {

  companion object {
    // Per-string key offsets, selected by the first character of an encoded string
    private val keyShifts = intArrayOf(
      93, 195, 158, 17, 64, 7, 19, 156, 22, 103, 123, 9, 132, 92, 72, 21,
      95, 192, 25, 30, 209, 207, 206, 241, 119, 15, 154, 85, 212, 4, 187, 87,
      24, 37, 76, 67, 168, 221, 84, 204, 75, 18, 61, 3, 71, 227, 188, 165,
      113, 136, 147, 143, 191, 77, 36, 199, 239, 254, 91, 86, 176, 163, 180, 96,
      167, 2, 193, 31, 181, 255, 0, 161, 10, 153, 128, 211, 117, 122, 202, 116,
      248, 185, 151, 240, 179, 152, 27, 219, 238, 224, 79, 39, 250, 14, 125, 65,
      159, 29, 150, 69, 190, 222, 90, 28, 170, 63, 114, 126, 54, 52, 232, 60,
      148, 245, 197, 100, 171, 94, 142, 140, 231, 186, 35, 174, 11, 201, 46, 137,
      189, 12, 243, 89, 20, 5, 228, 141, 173, 182, 51, 216, 242, 68, 40, 57,
      220, 124, 34, 97, 104, 80, 53, 175, 249, 32, 102, 99, 215, 177, 155, 162,
      49, 135, 41, 134, 56, 110, 73, 66, 133, 131, 120, 8, 225, 44, 74, 169,
      149, 146, 58, 236, 112, 157, 166, 42, 70, 127, 213, 229, 26, 81, 43, 214,
      235, 13, 223, 33, 226, 218, 203, 105, 48, 252, 107, 237, 196, 246, 145, 138,
      160, 253, 45, 139, 82, 172, 98, 217, 184, 16, 1, 130, 111, 198, 78, 121,
      109, 47, 101, 247, 144, 83, 244, 6, 200, 50, 106, 251, 118, 194, 23, 183,
      88, 178, 55, 115, 208, 234, 59, 233, 210, 62, 205, 108, 129, 230, 38, 164,
    )

    /**
     * Built once when the companion initializes; decrypt reads its entries by the slot it derives
     * from its arguments.
     */
    private val encryptedStrings: Array<String?> = unpackStrings()
    /**
     * Cache with the same 13 slots, filled lazily so each message is decoded at most once.
     */
    private val decryptedStrings = arrayOfNulls<String>(13)

    private val logger = Logger.getInstance(Companion::class.java)

    // Splits the two packed segments into length-prefixed encoded strings
    private fun unpackStrings(): Array<String?> {
      val strings = arrayOfNulls<String>(13)
      var count = 0
      var packed = ""
      var length = packed.length
      var chunkLength = 8
      var position = -1
      var segmentKey = 49
      var firstSegment = true
      // Each pass XORs one chunk with the segment key combined with one of seven masks chosen by
      // position mod 7, then reads the next chunk's length from the character after it; when the
      // first segment runs out, the loop restarts on the second with its own key and starting
      // length, and it stops after that one.
      while (true) {
        position++
        val chars = packed.substring(position, position + chunkLength).toCharArray()
        for (i in chars.indices) {
          val mask = when (i % 7) {
            0 -> 103
            1 -> 75
            2 -> 53
            3 -> 61
            4 -> 94
            5 -> 25
            else -> 80
          }
          chars[i] = (chars[i].code xor (segmentKey xor mask)).toChar()
        }
        strings[count++] = String(chars).intern()
        position += chunkLength
        if (position < length) {
          chunkLength = packed[position].code
          continue
        }
        if (!firstSegment) break
        firstSegment = false
        packed = ""
        length = packed.length
        chunkLength = 13
        position = -1
        segmentKey = 126
      }
      return strings
    }

    // Decodes an encoded string constant on first use and caches it
    private fun decrypt(index: Int, seed: Int, key: Int): String {
      // The slot must land in 0..12, or the array accesses below throw.
      val slot = (index xor key xor 0x37e6) and 0xffff
      if (decryptedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        // The first encoded character picks the shift, and masking with 0xff keeps the lookup
        // inside the 256-entry table.
        val shift = keyShifts[chars[0].code and 0xff]
        val mixed = seed xor key
        // The low byte of seed xor key seeds even positions and the next byte seeds odd positions,
        // each lowered by the shift and wrapped into 0..255; for example, a byte of 10 with a
        // shift of 30 gives 10 - 30 + 256 = 236.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // Each key rotates right by three bits within a byte and mixes in the character just
            // decoded, so every character depends on the earlier ones of the same parity.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        decryptedStrings[slot] = String(chars).intern()
      }
      return decryptedStrings[slot]!!
    }
  }

  /**
   * A port that already has a row is left alone, so repeated add events never create duplicate
   * rows.
   */
  override fun portAdded(session: ClientAppSession, port: ForwardedPort) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) return
    if (state.isSaving) return

    val existingUiDataForPort = findForwardedPortUiDataForPort(port)

    // The true branch returns from portAdded itself, so uiData is only ever a freshly built row.
    val uiData = if (existingUiDataForPort != null)
      return
    else
      ForwardPortUiDataFactory.createUiDataFromForwardedPort(lifetime, port)

    state.addForwardedPort(uiData)
  }

  override fun portRemoved(session: ClientAppSession, port: ForwardedPort) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) return

    val existingUiDataForPort = findForwardedPortUiDataForPort(port)
    // A removal with no matching row is logged and otherwise ignored.
    if (existingUiDataForPort == null) {
      logger.info(decrypt(1235009722, -1235018060, 81704397895514L.toInt()))
      return
    }

    state.removeForwardedPort(existingUiDataForPort)
  }

  /**
   * A null newName clears the row's name to an empty string; a missing row or name property makes
   * the event a no-op.
   */
  override fun nameChanged(session: ClientAppSession, port: ForwardedPort, oldName: String?, newName: String?) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) return

    val existingUiDataForPort = findForwardedPortUiDataForPort(port) ?: return
    val uiDataNameProperty = existingUiDataForPort.nameProperty ?: return
    uiDataNameProperty.set(newName ?: "")
  }

  override fun descriptionChanged(session: ClientAppSession, port: ForwardedPort, oldDescription: String?, newDescription: String?) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) return

    val existingUiDataForPort = findForwardedPortUiDataForPort(port) ?: return
    val uiDataDescriptionProperty = existingUiDataForPort.descriptionProperty ?: return
    uiDataDescriptionProperty.set(newDescription ?: "")
  }

  override fun iconChanged(session: ClientAppSession, port: ForwardedPort, oldIcon: Icon?, newIcon: Icon?) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) return
    // A null icon is ignored, so the row keeps its previous icon instead of being cleared.
    if (newIcon == null) return

    val existingUiDataForPort = findForwardedPortUiDataForPort(port) ?: return
    val uiDataStatusProperty = existingUiDataForPort.statusProperty ?: return
    uiDataStatusProperty.icon?.set(newIcon)
  }

  override fun tooltipChanged(session: ClientAppSession, port: ForwardedPort, oldTooltip: String?, newTooltip: String?) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) return
    val existingUiDataForPort = findForwardedPortUiDataForPort(port) ?: return
    val uiDataTooltipProperty = existingUiDataForPort.tooltipProperty ?: return
    // Unlike name and description, a null tooltip is stored as null rather than as an empty
    // string.
    uiDataTooltipProperty.set(newTooltip)
  }

  override fun becameReadOnly(session: ClientAppSession, port: ForwardedPort, reason: String?) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) return
    val existingUiDataForPort = findForwardedPortUiDataForPort(port)

    if (existingUiDataForPort == null) {
      logger.info(decrypt(1969672185, 1969660842, 115089913346072L.toInt()))
      return
    }

    // The read-only reason replaces any tooltip the row had before.
    existingUiDataForPort.isReadOnlyProperty.set(true)

    existingUiDataForPort.tooltipProperty.set(reason)
  }

  override fun exposedUrlChanged(session: ClientAppSession, port: ForwardedPort, newUrl: String) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) return
    val existingUiDataForPort = findForwardedPortUiDataForPort(port) ?: return
    val uiDataLocalPortValueProperty = existingUiDataForPort.localPortValueProperty ?: return
    // The exposed URL is shown in the local-port column of the row.
    uiDataLocalPortValueProperty.set(newUrl)
  }

  override fun stateChanged(session: ClientAppSession, port: ForwardedPort, newState: ServerSocketPortState) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) return
    val existingUiDataForPort = findForwardedPortUiDataForPort(port) ?: return
    // The row recomputes its state-dependent data itself from the new socket state.
    existingUiDataForPort.updateStateDependentData(newState)
  }

  private fun findForwardedPortUiDataForPort(port: ForwardedPort): ForwardedPortUiData? {
    // The reverse check comes first, so a port configuration matching both flags is looked up
    // among the reverse rows.
    val uiDataItems = when {
      port.configuration.isPerClientReversedForwardedPort -> state.reverseForwardPorts
      port.configuration.isExposedPort -> state.exposedPorts
      else -> state.directForwardPorts
    }

    // A row matches when its forwarded port has the same target number, or else when its
    // remote-port text parses to that number; for example, a row with no port and text "8080"
    // matches target 8080, while the text "abc" never matches.
    val existingUiDataForPort = uiDataItems.firstOrNull {
      if (it.forwardedPortProperty.value?.targetPortNumber?.equals(port.targetPortNumber) == true) return@firstOrNull true
      val remotePort = it.remotePortValueProperty.value.toIntOrNull() ?: return@firstOrNull false

      return@firstOrNull remotePort == port.targetPortNumber
    }

    val uiDataName = existingUiDataForPort?.name
    val uiDataPort: ForwardedPort? = existingUiDataForPort?.forwardedPortProperty?.value

    val key = 42949216505002L.toInt()
    // Every lookup is logged with the found row's name and port, and both are null when nothing
    // matched.
    logger.info(decrypt(-456443066, -456428931, key) + uiDataName + decrypt(-456443065, -456455042, key) + uiDataPort)
    return existingUiDataForPort
  }

}
