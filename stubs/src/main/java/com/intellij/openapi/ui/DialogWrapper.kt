// Stand-in for the IDE platform's dialog base (host code, not fetched): a Swing dialog built from the subclass's
// center and south panels, with OK and Cancel actions, closed with an exit code; found from the focused window.
package com.intellij.openapi.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import java.awt.AWTEvent
import java.awt.BorderLayout
import java.awt.FlowLayout
import java.awt.KeyboardFocusManager
import java.awt.Window
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.AbstractAction
import javax.swing.Action
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JPanel
import javax.swing.JRootPane
import javax.swing.border.Border
import javax.swing.border.EmptyBorder

abstract class DialogWrapper @JvmOverloads constructor(
  val project: Project? = null, val canBeParent: Boolean = true, val modalityType: IdeModalityType = IdeModalityType.IDE,
) {
  constructor(canBeParent: Boolean) : this(null, canBeParent)

  enum class IdeModalityType { IDE, PROJECT, MODELESS }

  private var dialog: JDialog? = null
  private var title: String? = null
  private val disposable = Disposer.newDisposable("DialogWrapper")
  private val buttons = HashMap<Action, JButton>()
  private val okAction: Action = object : AbstractAction("OK") { override fun actionPerformed(e: ActionEvent?) = doOKAction() }
  private val cancelAction: Action = object : AbstractAction("Cancel") { override fun actionPerformed(e: ActionEvent?) = doCancelAction() }

  /** The window that shows the dialog, once it is built. */
  open val window: Window? get() = dialog

  var exitCode: Int = -1
    private set

  init {
    instances += WeakReference(this)
  }

  protected abstract fun createCenterPanel(): JComponent?

  /** Builds the dialog window from the center and south panels. */
  protected open fun init() {
    createDefaultActions()
    val content = JPanel(BorderLayout())
    createContentPaneBorder()?.let { content.border = it }
    createCenterPanel()?.let { content.add(it, BorderLayout.CENTER) }
    content.add(createSouthPanel(), BorderLayout.SOUTH)
    dialog = JDialog(null as Window?, title, if (modalityType == IdeModalityType.MODELESS) java.awt.Dialog.ModalityType.MODELESS else java.awt.Dialog.ModalityType.APPLICATION_MODAL).also {
      it.contentPane = content
      it.pack()
    }
  }

  protected open fun createDefaultActions() {}

  protected open fun createContentPaneBorder(): Border? = createDefaultBorder()

  protected fun createDefaultBorder(): Border = EmptyBorder(8, 12, 8, 12)

  protected open fun createSouthAdditionalPanel(): JPanel? = null

  protected open fun createSouthPanel(): JComponent =
    createSouthPanel(emptyList(), listOf(button(okAction), button(cancelAction)), false)

  /** The button row: [leftSide], then the additional panel, then [rightSide]. */
  protected open fun createSouthPanel(leftSide: List<JButton>, rightSide: List<JButton>, hasHelpToShow: Boolean): JPanel {
    val panel = JPanel(BorderLayout())
    panel.add(JPanel(FlowLayout(FlowLayout.LEFT)).also { p -> leftSide.forEach { p.add(it) } }, BorderLayout.WEST)
    createSouthAdditionalPanel()?.let { panel.add(it, BorderLayout.CENTER) }
    panel.add(JPanel(FlowLayout(FlowLayout.RIGHT)).also { p -> rightSide.forEach { p.add(it) } }, BorderLayout.EAST)
    return panel
  }

  private fun button(action: Action): JButton = buttons.getOrPut(action) { JButton(action) }

  fun getButton(action: Action): JButton? = buttons[action]

  fun getOKAction(): Action = okAction

  fun getCancelAction(): Action = cancelAction

  protected open fun createCancelAction(): ActionListener = ActionListener { doCancelAction() }

  fun setTitle(title: String?) {
    this.title = title
    dialog?.title = title
  }

  fun setOKButtonText(text: String) = okAction.putValue(Action.NAME, text)

  fun setAutoAdjustable(autoAdjustable: Boolean) {
    dialog?.isResizable = autoAdjustable
  }

  fun setModal(modal: Boolean) { dialog?.isModal = modal }

  fun setResizable(resizable: Boolean) { dialog?.isResizable = resizable }

  fun pack() { dialog?.pack() }

  fun getPreferredSize(): java.awt.Dimension = dialog?.preferredSize ?: java.awt.Dimension()

  fun setSize(width: Int, height: Int) { dialog?.setSize(width, height) }

  open fun getPreferredFocusedComponent(): JComponent? = null

  fun getRootPane(): JRootPane? = dialog?.rootPane

  /** The dialog's content (its center and south panels), once it is built. */
  fun getContentPanel(): JComponent? = dialog?.contentPane as JComponent?

  fun getContentPane(): java.awt.Container? = dialog?.contentPane

  fun getDisposable(): Disposable = disposable

  open fun show() {
    dialog?.isVisible = true
  }

  fun showAndGet(): Boolean {
    show()
    return exitCode == OK_EXIT_CODE
  }

  protected open fun doOKAction() = close(OK_EXIT_CODE)

  open fun doCancelAction() = close(CANCEL_EXIT_CODE)

  open fun doCancelAction(source: AWTEvent?) = doCancelAction()

  fun close(exitCode: Int) = close(exitCode, exitCode == OK_EXIT_CODE)

  /** Closes the dialog with [exitCode]: the window goes away and what the dialog owns is disposed. */
  open fun close(exitCode: Int, isOk: Boolean) {
    this.exitCode = exitCode
    dialog?.dispose()
    Disposer.dispose(disposable)
    instances.removeIf { it.get() == null || it.get() === this }
  }

  companion object {
    const val OK_EXIT_CODE = 0
    const val CANCEL_EXIT_CODE = 1

    private val instances = CopyOnWriteArrayList<WeakReference<DialogWrapper>>()

    /** The dialog whose window has the focus, if any. */
    @JvmStatic fun findInstanceFromFocus(): DialogWrapper? {
      val focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().focusedWindow ?: return null
      return instances.mapNotNull { it.get() }.firstOrNull { it.window === focused }
    }
  }
}
