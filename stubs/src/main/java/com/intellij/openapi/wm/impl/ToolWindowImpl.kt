// Stand-in for the IDE platform's own tool window (host code, not fetched): keeps its state (shown, active,
// available, icon, side, type, titles, actions) and its tabs; showing it tells the tool-window listeners.
package com.intellij.openapi.wm.impl

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ActionCallback
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ToolWindowContentUiType
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ToolWindowType
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import com.intellij.toolWindow.InternalDecoratorImpl
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerListener
import com.intellij.util.ui.StatusText
import java.awt.Rectangle
import java.awt.event.InputEvent
import java.util.function.Supplier
import javax.swing.Icon
import javax.swing.JComponent

class ToolWindowImpl(
  private val toolId: String, private val toolFactory: Any?, private val toolProject: Project,
  private val manager: ToolWindowManager,
) : ToolWindowEx {
  private val toolDisposable = Disposer.newDisposable(toolId)
  private val tabs = ContentManager().also { Disposer.register(toolDisposable, it) }
  private val toolDecorator = InternalDecoratorImpl().also { it.add(tabs.component) }
  @Volatile private var visible = false
  @Volatile private var active = false
  private var available = true
  private var autoHide = false
  private var showStripeButton = true
  private var toolIcon: Icon? = null
  private var anchor = ToolWindowAnchor.LEFT
  private var type = ToolWindowType.DOCKED
  private var uiType = ToolWindowContentUiType.TABBED
  private var split = false
  private var title: String? = null
  private var stripeTitle: Supplier<String> = Supplier { toolId }
  private var gearActions: ActionGroup? = null
  var titleActions: List<AnAction> = emptyList(); private set
  var tabActions: List<AnAction> = emptyList(); private set

  override fun getId() = toolId
  override fun getFactory() = toolFactory
  override fun getDisposable() = toolDisposable
  override fun getProject() = toolProject
  override fun isDisposed() = Disposer.isDisposed(toolDisposable)
  override fun getComponent(): JComponent = tabs.component
  override fun getContentManager() = tabs
  /** The tabs, once the tool window was shown. */
  override fun getContentManagerIfCreated() = tabs.takeIf { visible }
  override fun getEmptyText(): StatusText = tabs.emptyText
  override fun getDecorator() = toolDecorator
  override fun getDecoration() = ToolWindowEx.ToolWindowDecoration(toolIcon, gearActions)
  override fun getAnchor() = anchor
  override fun setAnchor(anchor: ToolWindowAnchor, runnable: Runnable?) { this.anchor = anchor; runnable?.run() }
  override fun canCloseContents() = true
  override fun isSplitMode() = split
  override fun setSplitMode(split: Boolean, runnable: Runnable?) { this.split = split; runnable?.run() }
  override fun getReady(requestor: Any): ActionCallback = ActionCallback.DONE
  override fun isVisible() = visible
  override fun isActive() = active

  /** Shows the tool window, then runs [runnable]. */
  override fun activate(runnable: Runnable?, autoFocusContents: Boolean, forced: Boolean) {
    active = true
    show(runnable)
  }

  override fun show(runnable: Runnable?) {
    visible = true
    runnable?.run()
    toolProject.messageBus.syncPublisher(ToolWindowManagerListener.TOPIC).toolWindowShown(this)
  }

  override fun hide(runnable: Runnable?) { visible = false; active = false; runnable?.run() }
  override fun remove() = manager.unregisterToolWindow(toolId)
  override fun isAutoHide() = autoHide
  override fun setAutoHide(value: Boolean) { autoHide = value }
  override fun getType() = type
  override fun getInternalType() = type
  override fun setType(type: ToolWindowType, runnable: Runnable?) { this.type = type; runnable?.run() }
  override fun getIcon() = toolIcon
  override fun setIcon(icon: Icon?) { toolIcon = icon }
  override fun getTitle() = title
  override fun setTitle(title: String?) { this.title = title }
  override fun getStripeTitle(): String = stripeTitle.get()
  override fun getStripeTitleProvider() = stripeTitle
  override fun setStripeTitle(title: String) { stripeTitle = Supplier { title } }
  override fun setStripeTitleProvider(supplier: Supplier<String>) { stripeTitle = supplier }
  override fun isAvailable() = available
  override fun setAvailable(value: Boolean) { available = value }
  override fun setAvailable(available: Boolean, runnable: Runnable?) { this.available = available; runnable?.run() }
  override fun setContentUiType(type: ToolWindowContentUiType, runnable: Runnable?) { uiType = type; runnable?.run() }
  override fun setDefaultContentUiType(type: ToolWindowContentUiType) { uiType = type }
  override fun getContentUiType() = uiType
  override fun installWatcher(contentManager: ContentManager) =
    com.intellij.ide.impl.ContentManagerWatcher.watchContentManager(this, contentManager)
  override fun addContentManagerListener(listener: ContentManagerListener) = tabs.addContentManagerListener(listener)
  override fun setDefaultState(anchor: ToolWindowAnchor?, type: ToolWindowType?, floatingBounds: Rectangle?) {
    anchor?.let { this.anchor = it }
    type?.let { this.type = it }
  }
  override fun setToHideOnEmptyContent(hideOnEmpty: Boolean) { if (hideOnEmpty) installWatcher(tabs) }
  override fun isShowStripeButton() = showStripeButton
  override fun setShowStripeButton(value: Boolean) { showStripeButton = value }
  override fun showContentPopup(inputEvent: InputEvent) {}
  override fun setTitleActions(actions: List<AnAction>) { titleActions = actions }
  override fun setAdditionalGearActions(additionalGearActions: ActionGroup?) { gearActions = additionalGearActions }
  override fun setTabActions(vararg actions: AnAction) { tabActions = actions.toList() }
  override fun setTabDoubleClickActions(actions: List<AnAction>) {}
  override fun stretchWidth(value: Int) {}
  override fun stretchHeight(value: Int) {}
}
