/*
 * Project view pane for the thin client whose tree content, labels, icon and popup actions come
 * from a binding model rather than from local project structure. A Swing tree is built lazily over
 * an AsyncTreeModel that wraps ThinClientTreeModel, and the pane wires up double-click, Enter and
 * Escape actions, a context menu, speed search and optional drag-and-drop. Selecting an element
 * turns a node id into a ThinClientTreeVisitor, expands the tree until the visitor finds the node,
 * and falls back to the select-in target by file when that fails. Refresh and selection methods
 * return early or reject while no tree exists yet, so createComponent has to run first. Fixed
 * strings used for names, places and the registry key are produced at run time by decodeString
 * from a table that the companion initializer fills.
 */
package com.jetbrains.thinclient.projectView

import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.ide.actions.OpenInRightSplitActionProvider
import com.intellij.ide.dnd.DnDManager
import com.intellij.ide.projectView.impl.AbstractProjectViewPane
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.util.ActionCallback
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.DoubleClickListener
import com.intellij.ui.PopupHandler
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.TreeUIHelper
import com.intellij.ui.tree.AsyncTreeModel
import com.intellij.ui.tree.RestoreSelectionListener
import com.intellij.ui.tree.TreeVisitor
import com.intellij.util.OpenSourceUtil
import com.intellij.util.getApplication
import com.intellij.util.ui.tree.TreeUtil
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.thinclient.projectView.dnd.ThinClientDnDSource
import com.jetbrains.thinclient.projectView.dnd.ThinClientDnDTarget
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.SwingUtilities
import javax.swing.ToolTipManager
import javax.swing.tree.TreePath
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises

class ThinClientProjectViewPane(val binding: ThinClientProjectViewPaneBinding)
  : AbstractProjectViewPane(binding.project), AbstractProjectViewPane.ProjectViewPaneWithAsyncSelect {
  /**
   * Holds the node data that refreshes and invalidations act on; myAsyncTreeModel wraps it for the
   * tree and is registered with this pane as its parent disposable.
   */
  private val myTreeModel = ThinClientTreeModel(binding)
  private val myAsyncTreeModel = AsyncTreeModel(myTreeModel, true, this)

  /**
   * Cached scroll pane: built on the first createComponent call and reused on later calls.
   */
  private var myPanel: JComponent? = null

  val model: ThinClientTreeModel
    get() = myTreeModel

  /**
   * One shared instance, returned by createSelectInTarget and used as the by-file fallback in
   * selectCB.
   */
  val selectInTarget = ThinClientProjectViewSelectInTarget(this)
  /**
   * Set to the tree in createComponent and reset to null in dispose, so subscribers can follow the
   * tree's lifetime.
   */
  val treeProperty: Property<JTree?> = Property(null)

  override fun getId() = binding.model.id
  override fun getWeight() = binding.model.weight
  override fun getTitle() = binding.model.name
  /**
   * Falls back to the generic project tool window icon when the model carries no icon.
   */
  override fun getIcon() = binding.model.icon?.let { fromModel(it) } ?: AllIcons.Toolwindows.ToolWindowProject

  /**
   * None of the standard project view options are reported as supported, since content and
   * ordering come from the binding model.
   */
  override fun supportsManualOrder() = false
  override fun supportsAbbreviatePackageNames() = false
  override fun supportsCompactDirectories() = false
  override fun supportsFlattenModules() = false
  override fun supportsHideEmptyMiddlePackages() = false
  override fun supportsShowExcludedFiles() = false
  override fun supportsShowLibraryContents() = false
  override fun supportsShowModules() = false
  override fun supportsFoldersAlwaysOnTop() = false
  override fun supportsSortByType() = false
  override fun supportsSortByTime() = false

  /**
   * Builds the tree only once; a repeat call keeps the existing tree and only refreshes the
   * existing panel's UI.
   */
  override fun createComponent(): JComponent {
    if (myTree == null) {
      myTree = ThinClientProjectViewTree(myProject, myAsyncTreeModel).also { tree ->
        tree.name = id + decodeString(890751720 - 14224, -890751720 - 7638, 52659703277896L.toInt())
        // The root is hidden while root handles stay visible, so top-level children show as roots
        // that still have expanders.
        tree.isRootVisible = false
        tree.showsRootHandles = true

        TreeUtil.installActions(tree)
        ToolTipManager.sharedInstance().registerComponent(tree)
        object : DoubleClickListener() {
          override fun onDoubleClick(event: MouseEvent): Boolean {
            // opens the source of a double-clicked leaf
            val path = tree.getPathForLocation(event.x, event.y) ?: return false
            // Returning false for non-leaf rows leaves the double click to the tree's default
            // expand or collapse behaviour.
            if (!tree.model.isLeaf(path.lastPathComponent)) return false
            OpenSourceUtil.openSourcesFrom(DataManager.getInstance().getDataContext(tree), true)
            return true
          }
        }.installOn(tree)

        initTreeHandlers()
        enableDnD()
        TreeUIHelper.getInstance().installTreeSpeedSearch(tree)

        treeProperty.set(tree)

        tree.addMouseListener(object : MouseAdapter() {
          override fun mousePressed(e: MouseEvent) {
            // selects the row under the pointer before the context menu opens
            if (!SwingUtilities.isRightMouseButton(e)) return
            val source = e.component as? JTree ?: return
            val path = source.getPathForLocation(e.x, e.y) ?: return
            // The selection is replaced only when the clicked row is not already selected, so
            // right-clicking inside a multi-selection keeps it.
            if (!source.isPathSelected(path)) source.selectionPath = path
          }
        })

        tree.addTreeSelectionListener(RestoreSelectionListener())

        // The popup uses the model's action group under a decoded action place name.
        PopupHandler.installPopupMenu(tree, binding.model.popupActionGroup,
                                      decodeString(890751720 - 14217, -890751720 - -9307, 52659703277896L.toInt()))
      }
    }

    // On first use a scroll pane is wrapped around the tree; on later calls the existing panel's
    // component tree UI is updated instead.
    myPanel = myPanel?.also {
      SwingUtilities.updateComponentTreeUI(it)
    } ?: ScrollPaneFactory.createScrollPane(myTree)
    return myPanel!!
  }

  override fun dispose() {
    // The property is cleared before the base disposal so subscribers drop their tree reference
    // first.
    treeProperty.set(null)
    super.dispose()
  }

  private fun initTreeHandlers() {
    // Escape clears the cut marker and reloads the tree from its root; the action is enabled only
    // while the marker holds at least one entry.
    object : DumbAwareAction() {
      override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.EDT
      }

      override fun actionPerformed(e: AnActionEvent) {
        ThinClientCopyPasteProvider.cutMarker.clear()
        updateFromRoot()
      }

      override fun update(e: AnActionEvent) {
        e.presentation.isEnabled = ThinClientCopyPasteProvider.cutMarker.any()
      }
    }.registerCustomShortcutSet(CommonShortcuts.ESCAPE, tree)

    // Enter passes the event's navigatable ids to the binding; the action is enabled only when
    // there is at least one id.
    object : DumbAwareAction() {
      override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.EDT
      }

      override fun actionPerformed(e: AnActionEvent) {
        binding.navigate(e.getNavigatableIDs(), true)
      }

      override fun update(e: AnActionEvent) {
        e.presentation.isEnabled = e.getNavigatableIDs().isNotEmpty()
      }
    }.registerCustomShortcutSet(CommonShortcuts.ENTER, tree)
  }

  override fun uiDataSnapshot(sink: DataSink) {
    super.uiDataSnapshot(sink)

    // A single provider object serves delete, copy, cut and paste.
    sink[PlatformDataKeys.DELETE_ELEMENT_PROVIDER] = ThinClientCopyPasteProvider
    sink[PlatformDataKeys.COPY_PROVIDER] = ThinClientCopyPasteProvider
    sink[PlatformDataKeys.CUT_PROVIDER] = ThinClientCopyPasteProvider
    sink[PlatformDataKeys.PASTE_PROVIDER] = ThinClientCopyPasteProvider

    val selectedNodes = getSelectedNodes()
    val selectedFiles = getSelectedVirtualFiles()

    // SELECTED_ITEM is set only when exactly one node is selected and is null for zero or several
    // nodes.
    sink[PlatformCoreDataKeys.SELECTED_ITEM] = selectedNodes.singleOrNull()
    sink[PlatformCoreDataKeys.SELECTED_ITEMS] = selectedNodes
    sink[CommonDataKeys.VIRTUAL_FILE] = selectedFiles.singleOrNull()
    // An empty file selection is published as null instead of an empty array.
    sink[CommonDataKeys.VIRTUAL_FILE_ARRAY] = selectedFiles.takeIf { it.isNotEmpty() }
    // The right-split provider always reports that it can open, and delegates to binding.navigate
    // with an extra flag.
    sink[OpenInRightSplitActionProvider.DATA_KEY] = object : OpenInRightSplitActionProvider() {
      override fun canOpenInRightSplit(e: AnActionEvent): Boolean = true
      override fun openInRightSplit(e: AnActionEvent): Boolean {
        binding.navigate(e.getNavigatableIDs(), true, true)
        return true
      }
    }
  }

  override fun enableDnD() {
    // Drag-and-drop is skipped in a headless run, when the model disables it, or when a registry
    // flag with a decoded key is off.
    if (getApplication().isHeadlessEnvironment) {
      return
    }

    if (!binding.model.dndEnabled) return
    if (!Registry.`is`(decodeString(-2103411360 - -26181, 2103411360 - 32641, 99473545959864L.toInt()))) return

    // The same tree is registered as both drag source and drop target.
    myTree.dragEnabled = true
    val target = ThinClientDnDTarget(this)
    val source = ThinClientDnDSource(this)

    DnDManager.getInstance().apply {
      registerSource(source, myTree)
      registerTarget(target, myTree)
    }
  }

  override fun createSelectInTarget(): ThinClientProjectViewSelectInTarget = selectInTarget

  override fun updateFromRoot(restoreExpandedPaths: Boolean) = updateFromRoot()

  /**
   * Rejected before the tree exists; otherwise the model is invalidated and DONE is returned at
   * once, without waiting for the reload to finish.
   */
  fun updateFromRoot(): ActionCallback = if (myTree == null) ActionCallback.REJECTED
  else ActionCallback.DONE.also {
    myTreeModel.invalidate()
  }

  /**
   * Collects every path the async model already holds (allowLoading is false, so unloaded children
   * are not fetched), then refreshes those paths' presentations without a structure change.
   */
  fun updatePresentationsFromRoot(): Unit {
    if (myTree == null) return
    myTreeModel.runOrInvokeLater {
      val paths = mutableListOf<TreePath>()
      myAsyncTreeModel.accept(
        TreeVisitor { path ->
          paths.add(path)
          TreeVisitor.Action.CONTINUE
        }, false).onSuccess {
        myTreeModel.refresh(paths, false)
      }
    }
  }

  /**
   * Only the single path the visitor finds is refreshed; nothing happens when it finds none.
   */
  fun refresh(visitor: TreeVisitor, allowLoading: Boolean, structure: Boolean) {
    myTreeModel.runOrInvokeLater {
      myAsyncTreeModel.accept(visitor, allowLoading).onSuccess {
        if (it != null) {
          myTreeModel.refresh(listOf(it), structure)
        }
      }
    }
  }

  override fun select(element: Any?, file: VirtualFile?, requestFocus: Boolean): Unit {
    selectCB(element, file, requestFocus)
  }

  /**
   * A cancelled promise rejects, so a non-thin-client element or a node without an id goes
   * straight to the error branch. That branch tries the select-in target when a file is given and
   * otherwise rejects. A successful search that finds no path still marks the callback done.
   */
  override fun selectCB(element: Any?, file: VirtualFile?, requestFocus: Boolean): ActionCallback {
    val cb = ActionCallback()

    val node = element as? ThinClientProjectViewNode
    val id = node?.id

    val promise = when {
      node == null -> Promises.cancelledPromise()
      id == null -> Promises.cancelledPromise()
      else -> select(id, requestFocus)
    }

    promise.onSuccess {
      cb.setDone()
    }.onError {
      when {
        file == null -> cb.setRejected()
        else -> selectInTarget.selectIn(myProject, file, requestFocus)
          .onSuccess {
            cb.setDone()
          }
          .onError {
            cb.setRejected()
          }
      }
    }

    return cb
  }

  /**
   * Builds a visitor that looks for the node with this id in the binding model, then logs the id
   * and focus flag at debug level with decoded text around them.
   */
  fun select(id: Int, requestFocus: Boolean): Promise<TreePath?> {
    val d = 50528275647577L
    val visitor = ThinClientTreeVisitor(binding.model, id)

    if (LOG.isDebugEnabled)
      LOG.debug(
        "${decodeString(2014545900 + (-20884).toChar().code, -2014545900 + -(-4587).toChar().code,
              d.toInt())}$id${decodeString(2014545900 + (-20883).toChar().code, 2014545900 + (-6905).toChar().code,
                  d.toInt())}$requestFocus")

    return select(visitor, requestFocus)
  }

  /**
   * Expands the tree until the visitor reaches its path, selects that path and optionally focuses
   * the tree; the promise resolves with the path, or null when nothing matched.
   */
  fun select(visitor: TreeVisitor, requestFocus: Boolean): Promise<TreePath?>
  = TreeUtil.promiseMakeVisible(tree, visitor).onSuccess { path ->
    if (path != null)
      tree.let { tree ->
        TreeUtil.selectPath(tree, path)

        if (requestFocus)
          tree.requestFocus()
      }
  }

  /**
   * Converts the base pane's selection to an array; only thin-client nodes with a non-null virtual
   * file contribute to the file array.
   */
  private fun getSelectedNodes() = super.getSelectedNodes(AbstractTreeNode::class.java).toTypedArray()
  private fun getSelectedVirtualFiles() = getSelectedNodes().mapNotNull {
    (it as? ThinClientProjectViewNode)?.virtualFile
  }.toTypedArray()

  companion object {
      // A 256-entry table indexed by the low byte of an encoded string's first character; the
      // entry found there is subtracted from both starting masks in decodeString.
      private val SHIFT = intArrayOf(85, 246, 88, 204, 101, 53, 189, 55, 219, 60, 217, 218, 116, 130, 188, 105, 121, 34, 112, 24, 148,
                                  229, 44, 210, 129, 232, 180, 11, 77, 118, 252, 20, 179, 59, 7, 51, 215, 96, 254, 253, 234, 6, 156,
                                  109, 203, 19, 191, 240, 207, 91, 66, 98, 26, 220, 110, 95, 228, 184, 221, 54, 41, 199, 236, 73,
                                  150, 178, 224, 212, 249, 119, 64, 182, 187, 241, 181, 198, 169, 200, 172, 47, 84, 120, 83, 99, 3,
                                  78, 195, 52, 35, 46, 127, 143, 138, 97, 242, 69, 0, 158, 48, 38, 230, 115, 18, 153, 142, 235, 216,
                                  152, 190, 36, 211, 244, 102, 192, 90, 239, 75, 113, 93, 25, 17, 16, 63, 67, 65, 145, 30, 27, 165,
                                  137, 174, 71, 89, 173, 176, 76, 21, 205, 227, 31, 146, 92, 79, 104, 70, 213, 166, 157, 87, 29,
                                  108, 61, 197, 201, 183, 8, 33, 86, 251, 186, 58, 214, 12, 39, 160, 255, 162, 136, 159, 82, 81, 1,
                                  124, 106, 193, 185, 226, 111, 196, 177, 161, 4, 247, 209, 94, 126, 140, 238, 147, 100, 151, 223,
                                  237, 22, 167, 42, 154, 56, 233, 125, 2, 149, 107, 49, 175, 122, 243, 245, 141, 28, 128, 222, 194,
                                  57, 163, 114, 74, 68, 250, 132, 40, 133, 32, 43, 9, 72, 50, 248, 144, 134, 171, 231, 103, 15, 23,
                                  135, 131, 164, 14, 10, 208, 117, 62, 45, 170, 80, 123, 139, 37, 13, 168, 202, 155, 5, 206, 225)
      // SI holds encoded strings and SD caches their decoded forms under the same index.
      private val SI = arrayOfNulls<String>(25)
      private val SD = arrayOfNulls<String>(25)

      // Fills the string table from two blobs of length-prefixed chunks, each chunk masked by a blob key
      init {
          var count = 0
          var blob = ""
          var blobLength = blob.length
          var chunkLength = 7
          var position = -1
          var key = 71
          var secondBlob = false
          while (true) {
              // Position starts at -1, so after this increment the first chunk of each blob begins
              // at index 0 with its preset length.
              position++
              val chars = blob.substring(position, position + chunkLength).toCharArray()
              for (index in chars.indices) {
                  // Each character is XORed with the blob key combined with a mask that cycles
                  // through seven values by position in the chunk.
                  val mask = when (index % 7) {
                      0 -> 28
                      1 -> 84
                      2 -> 8
                      3 -> 54
                      4 -> 7
                      5 -> 37
                      else -> 67
                  }
                  chars[index] = (chars[index].code xor (key xor mask)).toChar()
              }
              SI[count++] = String(chars).intern()
              position += chunkLength
              // After each chunk, the character that follows gives the length of the next chunk.
              if (position < blobLength) {
                  chunkLength = blob[position].code
                  continue
              }
              // When the first blob runs out, decoding switches to the second blob with its own
              // key and first-chunk length; the loop ends after the second blob.
              if (secondBlob) break
              secondBlob = true
              blob = ""
              blobLength = blob.length
              chunkLength = 4
              position = -1
              key = 19
          }
      }

      private fun decodeString(x: Int, y: Int, z: Int): String {
          // The slot index comes from x, z and a constant, reduced to 16 bits; each slot is
          // decoded once and later calls return the cached string.
          val i = x xor z xor 0xfffffa13.toInt() and 0xffff
          if (SD[i] == null) {
              val xc = SI[i]!!.toCharArray()
              val k = SHIFT[xc[0].code and 0xff]
              // The low byte of y xor z seeds the mask for even positions and the next byte seeds
              // the mask for odd positions.
              val xz = y xor z
              var evenMask = (xz and 0xff) - k
              // Wraps a negative result back into 0..255; for example, a byte of 10 minus an
              // offset of 30 gives -20, which becomes 236.
              if (evenMask < 0)
                  evenMask += 0x100
              var oddMask = ((xz and 0xffff) ushr 8) - k
              if (oddMask < 0)
                  oddMask += 0x100
              for (index in xc.indices) {
                  val xi = xc[index]
                  if (index % 2 == 0) {
                      xc[index] = (xi.code xor evenMask).toChar()
                      // The mask is rotated right by three bits, XORed with the character just
                      // decoded and kept to 8 bits, so every later character depends on the
                      // earlier ones.
                      evenMask = ((evenMask ushr 3) or (evenMask shl 5)) xor xc[index].code and 0xff
                  } else {
                      xc[index] = (xi.code xor oddMask).toChar()
                      oddMask = ((oddMask ushr 3) or (oddMask shl 5)) xor xc[index].code and 0xff
                  }
              }
              SD[i] = String(xc).intern()
          }
          return SD[i]!!
      }

  }
}
