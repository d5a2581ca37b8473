/*
 * Turns drops on the thin client's project view tree into backend drop actions. A dragged object
 * is accepted if it is already a ThinClientDndAttachedObject, or if it is a native drag whose
 * transferable offers a Java file list; the drop target is the tree node at the cursor.
 * isApplicableFor rejects dropping a single item onto itself. execute then builds either an
 * item-move action or a local-file transfer action, both addressed by the target node's id, and
 * schedules it on the backend through the pane.
 */
package com.jetbrains.thinclient.projectView.dnd

import com.intellij.ide.dnd.DnDNativeTarget
import com.jetbrains.codeWithMe.model.DndFileFromClientFsToBackend
import com.jetbrains.codeWithMe.model.DndItemsInsideSelf
import com.jetbrains.rd.ide.model.RdDndActionType
import com.jetbrains.rd.ide.model.RdDndOrderType
import com.jetbrains.rd.ide.model.RdDndTargetType
import com.jetbrains.rdclient.projectView.DnDClientTarget
import com.jetbrains.rdserver.clipboard.toRemoteFileAddress
import com.jetbrains.thinclient.projectView.ThinClientProjectViewPane
import com.jetbrains.thinclient.projectView.dnd.ThinClientDndAttachedObject.LocalFiles
import com.jetbrains.thinclient.projectView.dnd.ThinClientDndAttachedObject.ProjectViewItems
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.UnsupportedFlavorException
import java.io.File
import java.io.IOException
import javax.swing.tree.TreePath

class ThinClientDnDTarget(private val pane: ThinClientProjectViewPane) : DnDClientTarget<ThinClientDndAttachedObject, ThinClientProjectViewNode>(pane) {


  /**
   * Returns null when the object is neither an attached object nor a native file-list drag.
   */
  override fun getSource(obj: Any): ThinClientDndAttachedObject? {
    return extractSupportedSourceOrNull(obj)
  }

  override fun getTarget(path: TreePath): ThinClientProjectViewNode? {
    // A path ending in any other kind of component yields no target.
    return path.lastPathComponent as? ThinClientProjectViewNode
  }

  override fun isApplicableFor(
    source: ThinClientDndAttachedObject,
    target: ThinClientProjectViewNode,
    orderType: RdDndOrderType,
    actionType: RdDndActionType,
  ): Boolean {
    // A single item dropped onto itself is rejected
    val selfDrop = (source as? ProjectViewItems)?.ids?.singleOrNull() == target.id
    // For example, ids [7] dropped onto node 7 is rejected, while ids [7, 8] is allowed because
    // singleOrNull gives null. Since null == null, a node with a null id also rejects LocalFiles
    // sources and multi-item drags.
    return !selfDrop
  }

  override fun getTargetOrderType(target: ThinClientProjectViewNode): RdDndTargetType {
    // Falls back to Default when the node has no descriptor or its descriptor gives no type.
    return target.descriptor?.dndTargetType ?: RdDndTargetType.Default
  }

  override fun execute(
    source: ThinClientDndAttachedObject,
    target: ThinClientProjectViewNode,
    orderType: RdDndOrderType,
    actionType: RdDndActionType,
  ) {
    // A node without an id cannot be addressed on the backend, so the drop is ignored.
    val targetId = target.id ?: return
    when (source) {
      is ProjectViewItems -> {
        val action = DndItemsInsideSelf(
          uiItemIds = source.ids,
          targetId = targetId,
          actionType = actionType,
          orderType = orderType
        )
        scheduleRunDndActionOnBackend(action, pane)
      }
      is LocalFiles -> {
        val filesTransferable = source.filesTransferable
        // Each way of failing to read the file list (the flavour is missing, unsupported or fails
        // with an I/O error) becomes null, so no action is sent.
        val filesLists = try {
          if (!filesTransferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            null
          }
          else {
            @Suppress("UNCHECKED_CAST")
            (filesTransferable.getTransferData(DataFlavor.javaFileListFlavor) as? List<File>?)
          }
        } catch (_: UnsupportedFlavorException) {
          null
        } catch (_: IOException) {
          null
        }

        // Each file's absolute path is converted with toRemoteFileAddress, keeping the order in
        // which the files were dragged.
        val urls = filesLists?.map { it.absolutePath.toRemoteFileAddress() }

        // Nothing is scheduled for an unreadable or empty file list.
        if ((urls != null) && urls.isNotEmpty()) {
          val filesAction = DndFileFromClientFsToBackend(
            filePathsUrlEncoded = urls,
            targetId = targetId,
            actionType = actionType,
            orderType = orderType,
          )
          scheduleRunDndActionOnBackend(filesAction, pane)
        }
      }
      else -> { }
    }
  }

  private fun extractSupportedSourceOrNull(obj: Any): ThinClientDndAttachedObject? = when {
    obj is ThinClientDndAttachedObject -> obj
    // A native drag is wrapped only when it offers a Java file list. Any other native payload
    // yields null.
    obj is DnDNativeTarget.EventInfo && isFileFromLocalFileSystem(obj) -> LocalFiles(obj.transferable)
    else -> null
  }

  private fun isFileFromLocalFileSystem(eventInfo: DnDNativeTarget.EventInfo): Boolean {
    return eventInfo.transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)
  }
}
