/*
 * Starts drags from the project view pane's selection, packing the first node's name and the ids
 * of the selected nodes into a ProjectViewItems bean. If such a drag ends with no successful drop
 * and the release point is outside the tree's root pane, it builds a copy action from the backend
 * to the client file system for those ids and schedules it on the backend. Display names come from
 * the item name or, for local files, from a bundle message built from the file list. Bundle keys
 * come from fcStringDecrypted, which rebuilds strings from a packed table and caches them by
 * index.
 */
package com.jetbrains.thinclient.projectView.dnd

import com.intellij.ide.dnd.DnDAction
import com.intellij.ide.dnd.DnDDragStartBean
import com.intellij.ide.dnd.DnDEvent
import com.intellij.openapi.application.EDT
import com.jetbrains.codeWithMe.model.AbstractRdProjectViewDndAction
import com.jetbrains.codeWithMe.model.DndFileFromBackendToClientFs
import com.jetbrains.rd.ide.model.RdDndActionType
import com.jetbrains.rd.ide.model.RdDndOrderType
import com.jetbrains.rdclient.projectView.DnDClientSource
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import com.jetbrains.thinclient.projectView.ThinClientProjectViewPane
import com.jetbrains.thinclient.projectView.dnd.ThinClientDndAttachedObject.LocalFiles
import com.jetbrains.thinclient.projectView.dnd.ThinClientDndAttachedObject.ProjectViewItems
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.awt.Point
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.UnsupportedFlavorException
import java.awt.dnd.DragSourceDropEvent
import java.io.File
import java.io.IOException
import javax.swing.SwingUtilities

/**
 * The pane supplies the selection, the tree used for geometry, and the binding lifetime whose
 * scope runs the drop fallback.
 */
@Suppress("UnstableApiUsage")
class ThinClientDnDSource(val pane: ThinClientProjectViewPane) : DnDClientSource(pane) {

  override fun canStartDragging(action: DnDAction?, dragOrigin: Point): Boolean {
    // This only checks that something is selected, so startDragging can still return null after
    // filtering.
    return pane.selectedUserObjects.isNotEmpty()
  }

  override fun startDragging(action: DnDAction?, dragOrigin: Point): DnDDragStartBean? {
    val nodes = pane.selectedUserObjects.filterIsInstance<ThinClientProjectViewNode>()

    // No drag starts when the selection holds no project view nodes.
    if (nodes.isEmpty()) return null

    // The label is the first node's name even when several nodes are dragged.
    val name = nodes.first().name

    // Nodes without an id are skipped, and if none of them has one, no drag starts.
    val ids = nodes.mapNotNull { it.id }

    return if (ids.any()) DnDDragStartBean(ProjectViewItems(name, ids)) else null
  }

  /**
   * Beans of any other attached type get no name.
   */
  override fun getName(bean: DnDDragStartBean): String? =
    when (val obj = bean.attachedObject) {
      is ProjectViewItems -> obj.name
      is LocalFiles -> getCopiedFileName(obj)
      else -> null
    }

  override fun dragDropEnd(dragEvent: DnDEvent?, dropEvent: DragSourceDropEvent?) {
    if (dragEvent == null || dropEvent == null) return

    // A drop that a target accepted needs no fallback, so only unaccepted drops go on.
    if (dropEvent.dropSuccess) return

    // Only project view item drags trigger the copy; local file drags stop here.
    val itemsAttachedObject = dragEvent.attachedObject as? ProjectViewItems ?: return

    // This runs on the EDT so the Swing geometry calls below happen on the UI thread, in a scope
    // tied to the pane binding's lifetime.
    pane.binding.lifetime.coroutineScope.launch(Dispatchers.EDT) {
      val mouseLocation = dropEvent.location ?: return@launch

      // The drop location is in screen coordinates; it is converted to the root pane and drops inside it are skipped.
      val rootPane = SwingUtilities.getRootPane(pane.tree) ?: return@launch
      // convertPointFromScreen changes mouseLocation in place, so the contains check sees
      // root-pane coordinates.
      SwingUtilities.convertPointFromScreen(mouseLocation, rootPane)
      // A release inside the window has no outside target, so only releases elsewhere, such as
      // over the desktop, request the copy.
      if (rootPane.contains(mouseLocation)) return@launch

      val action = createProjectViewToClientFsDndRequest(itemsAttachedObject)

      // Scheduling the backend action moves off the EDT onto the default dispatcher.
      withContext(Dispatchers.Default) {
        scheduleRunDndActionOnBackend(action, pane)
      }
    }
  }

  private fun createProjectViewToClientFsDndRequest(source: ProjectViewItems): AbstractRdProjectViewDndAction {
    // The request is always a copy with no ordering, and it carries every id captured when the
    // drag started.
    return DndFileFromBackendToClientFs(source.ids, RdDndActionType.Copy, RdDndOrderType.None)
  }

  @Suppress("UNCHECKED_CAST")
  private fun getCopiedFileName(data: LocalFiles): String? {
    val transferable = data.filesTransferable
    // The files are read only when the standard file list flavor is offered; otherwise files stays
    // null.
    val files = if (transferable != null && transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
      try {
        // A payload that is not a List becomes null through the safe cast instead of throwing.
        transferable.getTransferData(DataFlavor.javaFileListFlavor) as? List<File>
      }
      catch (e: UnsupportedFlavorException) {
        null
      }
      catch (e: IOException) {
        null
      }
    } else null

    // A null or empty file list gets a message with no arguments.
    if (files.isNullOrEmpty()) {
      return PlatformFrontendSplitBundle.message(
        fcStringDecrypted(-1140702210 - -6417, -1140702210 - 1937, 55045441584360L.toInt()))
    }

    // The arguments are the first file's name and the count of the others; three files give that
    // name and 2.
    return PlatformFrontendSplitBundle.message(
      fcStringDecrypted(-1140702210 - -6402, 1140702210 - 2033, 55045441584360L.toInt()),
      files.first().name, files.size - 1)
  }

  companion object {
    /**
     * This seven-entry key is cycled by character position in unpackStrings.
     */
    private val CHUNK_KEY = intArrayOf(77, 3, 62, 125, 110, 83, 63)

    // Encrypted table, unpacked from length-prefixed chunks
    private val encryptedStrings: List<String> = ArrayList<String>().also {
      unpackStrings("", 4, 50, it)
      unpackStrings("", ')'.code, 6, it)
    }

    /**
     * Each of the ten slots is filled on the first lookup of its index.
     */
    private val strings: Array<String?> = arrayOfNulls(10)

/**
 * The low byte of a string's first character indexes this table to get a base that is subtracted
 * from both seeds.
 */
private val keyTable = intArrayOf(
0x65, 0x3, 0xe7, 0xfb, 0x28, 0xe8, 0xdb, 0xa, 0x3f, 0x7b, 0x58, 0x9b, 0xc7, 0x12, 0x6b, 0xd6,
0x7c, 0xe9, 0xab, 0xbb, 0xa6, 0xf, 0xbe, 0x89, 0x92, 0xba, 0xe0, 0x26, 0xcf, 0xe3, 0x30, 0xd0,
0x27, 0x13, 0xdd, 0x46, 0x8e, 0xbc, 0x49, 0x64, 0x31, 0x1a, 0x79, 0x1f, 0xa8, 0xd7, 0xe2, 0x3a,
0x69, 0x8a, 0x8b, 0xa9, 0x71, 0x24, 0x9c, 0x76, 0x6, 0xd5, 0x6a, 0x25, 0x9d, 0x19, 0x5b, 0x0,
0xf4, 0x72, 0xed, 0xea, 0xfa, 0xcd, 0x2a, 0x5e, 0x2e, 0x7d, 0x8f, 0xf2, 0x3b, 0x53, 0xa2, 0x4d,
0xd3, 0x39, 0x74, 0xfe, 0x7e, 0x20, 0xaa, 0x60, 0x97, 0x33, 0xbd, 0x54, 0x94, 0x2b, 0xb7, 0xc2,
0x85, 0x1e, 0x6d, 0x32, 0x95, 0xf3, 0x2, 0xda, 0x9, 0xdf, 0x42, 0xb9, 0xb4, 0x7a, 0x4e, 0xee,
0xe, 0xc3, 0xdc, 0xca, 0xa4, 0x36, 0xc0, 0x87, 0x1c, 0x67, 0x8c, 0xd4, 0x5, 0x91, 0x43, 0x66,
0x6c, 0x5c, 0xeb, 0x70, 0xc9, 0x88, 0x8, 0xa5, 0xc6, 0x5f, 0xe5, 0x41, 0xff, 0x9a, 0xf6, 0x2c,
0xc1, 0xe1, 0x61, 0x11, 0x3d, 0x8d, 0xd1, 0x18, 0x47, 0x29, 0x23, 0xf8, 0xf7, 0x1d, 0x40, 0x82,
0xd8, 0x6f, 0x80, 0xb5, 0xae, 0xb3, 0x3c, 0xac, 0x5d, 0xef, 0x7f, 0x68, 0x5a, 0xf1, 0x73, 0x14,
0xb1, 0x96, 0x35, 0x37, 0x3e, 0x9f, 0xb6, 0x4c, 0xad, 0x17, 0x34, 0xd, 0x62, 0x98, 0xa3, 0xb2,
0xec, 0x2f, 0x1b, 0xd2, 0x10, 0xbf, 0x45, 0x56, 0xa0, 0x21, 0x4a, 0x4f, 0x52, 0x44, 0x6e, 0x4b,
0x99, 0xf5, 0x63, 0x50, 0xb0, 0x75, 0xd9, 0x7, 0x4, 0xb, 0x59, 0xc5, 0x9e, 0xb8, 0xcc, 0xe4,
0x48, 0xcb, 0xa7, 0x51, 0xfd, 0xfc, 0x83, 0x16, 0x86, 0x81, 0xf0, 0xde, 0x15, 0xc, 0x38, 0xce,
0xe6, 0x77, 0x2d, 0x55, 0x90, 0x1, 0xc8, 0xc4, 0x84, 0x22, 0xa1, 0x93, 0x57, 0xaf, 0xf9,
)

    // Each chunk is xored with the salt and a repeating key; the char after a chunk holds the next chunk's length
    private fun unpackStrings(packed: String, firstLength: Int, salt: Int, into: MutableList<String>) {
      // With firstLength 4, characters 0 to 3 form the first chunk, the character at 4 gives the
      // next length, and that chunk starts at 5.
      var offset = 0
      var length = firstLength
      while (true) {
        val chars = packed.substring(offset, offset + length).toCharArray()
        for (k in chars.indices) {
          // The key for each position is salt xor CHUNK_KEY[k % 7], so position 7 reuses the key
          // of position 0.
          chars[k] = (chars[k].code xor (salt xor CHUNK_KEY[k % 7])).toChar()
        }
        into.add(String(chars).intern())
        offset += length
        // The loop ends when offset reaches the end; each length character is consumed before the
        // chunk it describes.
        if (offset >= packed.length) break
        length = packed[offset].code
        offset++
      }
    }

private fun fcStringDecrypted(slot: Int, seed: Int, salt: Int): String {
  // The masked result must be a valid index into both encryptedStrings and strings.
  val index = (slot xor salt xor -0x5e20) and 0xffff

  // Check if the string has already been decrypted and cached
  var value = strings[index]
  if (value == null) {
      val cs = encryptedStrings[index].toCharArray()

      // A first-character byte past the table's end falls back to 0x78.
      val seedBase = keyTable.getOrElse(cs[0].code and 0xff) { 0x78 }

      // This is the low byte of seed xor salt minus the base, wrapped into 0..255; a byte of 0x10
      // with base 0x20 gives -16, then 240.
      var seedV = ((seed xor salt) and 0xff) - seedBase
      if (seedV < 0) seedV += 256

      // The second byte of seed xor salt gets the same subtract-and-wrap treatment.
      var seedHi = (((seed xor salt) and 0xffff) ushr 8) - seedBase
      if (seedHi < 0) seedHi += 256

      // Decrypt the string
      for (position in cs.indices) {
          val c = cs[position]

          // Even positions use the low-byte state and odd positions the high one; after each
          // character the state becomes that output xor the state rotated left by 5 bits within 8
          // bits.
          if (position % 2 == 0) {
              cs[position] = (c.code xor seedV).toChar()
              seedV = (cs[position].code xor ((seedV shl 5) or (seedV ushr 3))) and 0xff
          } else {
              cs[position] = (c.code xor seedHi).toChar()
              seedHi = (cs[position].code xor ((seedHi shl 5) or (seedHi ushr 3))) and 0xff
          }
      }

      // Cache the decrypted string
      value = String(cs).intern()
      // Caching lets later calls for this index return the same interned string without repeating
      // the loop.
      strings[index] = value
  }

  return value
  }
  }
}
