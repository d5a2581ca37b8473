/*
 * Adapts the platform's ToolWindowEx contract to a tool window on the backend side of one client
 * project session. Anchor, visibility, split mode, close permission and stripe title are read from
 * the BeToolWindow model. Show, hide, activate and remove requests go to the project's tool window
 * manager under the session's client id. Icon, availability and the title, gear and tab actions
 * are held in this object. Factory work runs at most once per window: init handles availability,
 * init and the manage coroutine, while createContentIfNeeded runs lazily on the first
 * getContentManager call.
 */
package com.jetbrains.rdserver.toolWindow

import com.intellij.codeWithMe.ClientId
import com.intellij.codeWithMe.asContextElement
import com.intellij.ide.impl.ContentManagerWatcher
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ActionCallback
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ToolWindowContentUiType
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ToolWindowType
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.openapi.wm.impl.InternalDecorator
import com.intellij.openapi.wm.impl.ToolWindowManagerImpl
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerListener
import com.intellij.util.cancelOnDispose
import com.intellij.util.ui.ComponentWithEmptyText
import com.intellij.util.ui.StatusText
import com.jetbrains.ide.model.uiautomation.BeToolWindow
import com.jetbrains.ide.model.uiautomation.BeToolWindowState
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.toolWindows.toIdeaAnchor
import com.jetbrains.rd.ui.icons.toModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.valueOrDefault
import kotlinx.coroutines.launch
import java.awt.Rectangle
import java.awt.event.InputEvent
import java.util.function.Supplier
import javax.swing.Icon
import javax.swing.JComponent

/**
 * The lifetime supplies the coroutine scope for the factory's manage call; a null factory leaves
 * init and content creation with nothing to run.
 */
class BackendToolWindow(
  private val _id: String,
  val session: ClientProjectSession,
  private val _model: BeToolWindow,
  private val toolWindowFactory: ToolWindowFactory?,
  private val lifetime: Lifetime
) : ToolWindowEx {
  /**
   * Root disposable of the window: isDisposed checks it, the content manager is registered under
   * it, and the manage coroutine is cancelled when it is disposed.
   */
  private val _disposable: Disposable = Disposer.newDisposable()
  private val _contentManager = BackendContentManager(this)
  private val _decorator = BackendToolwindowHeaderDecorator(this)

  /**
   * Resolved again on every access; the cast throws if the project's manager is not a
   * BackendServerToolWindowManager.
   */
  private val toolWindowManager: BackendServerToolWindowManager
    get() = ToolWindowManager.getInstance(project) as BackendServerToolWindowManager

  internal var titleActions: List<AnAction>? = null

  /**
   * Starts true; init may overwrite it with the factory's shouldBeAvailable result.
   */
  private var _available = true
  private var _icon: Icon? = null
  /**
   * Cached conversion of _icon, cleared by setIcon and rebuilt on the next iconModel read.
   */
  private var _iconModel: IconModel? = null
  /**
   * Both flags are set before the null-factory check, so a window without a factory still counts
   * as initialized and as having content.
   */
  private var _initialized = false
  private var _contentCreated = false

  private var additionalGearActions: ActionGroup? = null

  init {
    Disposer.register(_disposable, _contentManager)
    // The component added here is the content manager's component, so the decorator wraps the same
    // panel that getComponent returns.
    _decorator.add(component)
  }

  internal fun init() {
    if (_initialized) return
    _initialized = true
    toolWindowFactory ?: return
    // Runs under the session's client id, so the factory's calls act for this client.
    ClientId.withClientId(session.clientId) {
      this.isAvailable = toolWindowFactory.shouldBeAvailable(project)

      toolWindowFactory.init(this)

      // The client id goes into the coroutine context so manage keeps it across suspensions; the
      // job stops when the lifetime's scope ends or when the window's disposable is disposed.
      lifetime.coroutineScope.launch(session.clientId.asContextElement()) {
        toolWindowFactory.manage(this@BackendToolWindow, toolWindowManager)
      }.cancelOnDispose(disposable)
    }
  }

  internal fun createContentIfNeeded() {
    if (_contentCreated) return
    _contentCreated = true
    toolWindowFactory ?: return
    ClientId.withClientId(session.clientId) {
      toolWindowFactory.createToolWindowContent(project, this)
    }
  }

  override fun getId(): String {
    return _id
  }

  override fun getDisposable(): Disposable {
    return _disposable
  }

  override fun getProject(): Project {
    return session.project
  }

  override fun isDisposed(): Boolean {
    return Disposer.isDisposed(_disposable)
  }

  override fun getComponent(): JComponent {
    return _contentManager.component
  }

  override fun getContentManager(): ContentManager {
    // Any caller of contentManager, including getTitle and getEmptyText, triggers content creation
    // first.
    createContentIfNeeded()
    return _contentManager
  }

  override fun getContentManagerIfCreated(): ContentManager? {
    // Returns null until the first getContentManager or createContentIfNeeded call.
    if (!_contentCreated) return null
    return _contentManager
  }

  override fun getDecorator(): InternalDecorator {
    return _decorator
  }

  override fun getDecoration(): ToolWindowEx.ToolWindowDecoration {
    return ToolWindowEx.ToolWindowDecoration(icon, additionalGearActions)
  }

  override fun getEmptyText(): StatusText? {
    // Uses contentManager rather than _contentManager, so reading the empty text also creates
    // content.
    return (contentManager.component as ComponentWithEmptyText).emptyText
  }

  override fun getAnchor(): ToolWindowAnchor {
    return _model.position.toIdeaAnchor()
  }

  override fun setAnchor(anchor: ToolWindowAnchor, runnable: Runnable?) {
  }

  override fun canCloseContents(): Boolean {
    return _model.canCloseContents
  }

  override fun isSplitMode(): Boolean {
    return _model.sideTool
  }

  override fun setSplitMode(split: Boolean, runnable: Runnable?) {
  }

  override fun getReady(requestor: Any): ActionCallback {
    return ActionCallback.DONE
  }

  override fun isVisible(): Boolean {
    // A state that is not set defaults to Hidden; every other state counts as visible.
    return _model.state.valueOrDefault(BeToolWindowState.Hidden) != BeToolWindowState.Hidden
  }

  override fun isActive(): Boolean {
    // When the window is hidden, the manager is not consulted.
    return isVisible && ClientId.withClientId(session.clientId) { toolWindowManager.isActiveToolWindow(id) }
  }

  override fun activate(runnable: Runnable?, autoFocusContents: Boolean, forced: Boolean) {
    ClientId.withClientId(session.clientId) {
      (toolWindowManager as ToolWindowManagerImpl).activateToolWindow(id, runnable, autoFocusContents)
    }
  }

  override fun show(runnable: Runnable?) {
    ClientId.withClientId(session.clientId) {
      toolWindowManager.showToolWindow(id)
    }
    // The runnable is queued with invokeLater right after the request. It is not tied to the
    // window finishing showing.
    callLater(runnable)
  }

  override fun hide(runnable: Runnable?) {
    ClientId.withClientId(session.clientId) {
      toolWindowManager.hideToolWindow(id, false)
    }
    callLater(runnable)
  }

  override fun remove() {
    ClientId.withClientId(session.clientId) {
      toolWindowManager.unregisterToolWindow(id)
    }
  }

  override fun isAutoHide(): Boolean {
    return false
  }

  override fun setAutoHide(value: Boolean) {
  }

  override fun getType(): ToolWindowType {
    return ToolWindowType.DOCKED
  }

  override fun setType(toolWindowType: ToolWindowType, runnable: Runnable?) {
  }

  override fun getInternalType(): ToolWindowType {
    return ToolWindowType.DOCKED
  }

  override fun getIcon(): Icon? {
    return _icon
  }

  override fun setIcon(icon: Icon) {
    // Setting the same icon again keeps the cached model.
    if (icon == _icon) return
    _icon = icon
    _iconModel = null
  }

  val iconModel: IconModel?
    get() {
      // The model is built lazily on first read; with no icon set, the result stays null.
      if (_iconModel != null) return _iconModel
      if (_icon == null) return _iconModel
      _iconModel = _icon?.toModel()
      return _iconModel
    }

  override fun getTitle(): String? {
    // The title is the display name of the selected content, or null when no content is selected.
    val content = contentManager.selectedContent ?: return null
    return content.displayName // TODO: displayName or tabName ?
  }

  override fun setTitle(title: String?) {
  }

  override fun getStripeTitle(): String {
    return _model.title.text.value
  }

  override fun getStripeTitleProvider(): Supplier<String> {
    // The supplier reads stripeTitle on each call, so it follows later changes to the model's
    // title.
    return Supplier { stripeTitle }
  }

  override fun setStripeTitle(title: String) {
  }

  override fun setStripeTitleProvider(supplier: Supplier<String>) {
  }

  override fun isAvailable(): Boolean {
    return _available
  }

  override fun setAvailable(value: Boolean) {
    setAvailable(value, null)
  }

  override fun setAvailable(available: Boolean, runnable: Runnable?) {
    // Even when the value is unchanged, the runnable is still scheduled.
    if (_available == available) {
      callLater(runnable)
      return
    }
    _available = available
    // Becoming unavailable hides the window. Becoming available again does not show it.
    if (!available) {
      toolWindowManager.hideToolWindow(id, false)
    }
    callLater(runnable)
  }

  override fun setContentUiType(toolWindowContentUiType: ToolWindowContentUiType, runnable: Runnable?) {
  }

  override fun setDefaultContentUiType(toolWindowContentUiType: ToolWindowContentUiType) {
  }

  override fun getContentUiType(): ToolWindowContentUiType {
    return ToolWindowContentUiType.TABBED
  }

  override fun installWatcher(contentManager: ContentManager) {
    ContentManagerWatcher.watchContentManager(this, contentManager)
  }

  override fun addContentManagerListener(contentManagerListener: ContentManagerListener) {
    _contentManager.addContentManagerListener(contentManagerListener)
  }

  override fun setDefaultState(toolWindowAnchor: ToolWindowAnchor?, toolWindowType: ToolWindowType?, rectangle: Rectangle?) {
  }

  override fun setToHideOnEmptyContent(hideOnEmpty: Boolean) {
  }

  override fun isShowStripeButton(): Boolean {
    // Defers to the host tool window and answers true when the manager has none for this id.
    val toolWindow = toolWindowManager.getHostToolWindow(id) ?: return true
    return toolWindow.isShowStripeButton
  }

  override fun setShowStripeButton(value: Boolean) {
  }

  override fun showContentPopup(inputEvent: InputEvent) {
  }

  override fun setTitleActions(actions: List<AnAction>) {
    titleActions = actions
  }

  override fun stretchWidth(value: Int) {
  }

  override fun stretchHeight(value: Int) {
  }


  /**
   * Holds the actions passed to setTabActions.
   */
  internal val westActionGroup = DefaultActionGroup()

  override fun setAdditionalGearActions(additionalGearActions: ActionGroup?) {
    this.additionalGearActions = additionalGearActions
  }

  override fun setTabActions(vararg actions: AnAction) {
    // The group is cleared first, so each call replaces the previous tab actions rather than
    // appending to them.
    westActionGroup.removeAll()
    westActionGroup.addAll(*actions)
  }

  override fun setTabDoubleClickActions(anActions: List<AnAction>) {
  }

  /**
   * A null runnable is skipped; otherwise it runs later on the application's event queue.
   */
  private fun callLater(runnable: Runnable?) {
    if (runnable != null) {
      ApplicationManager.getApplication().invokeLater(runnable)
    }
  }
}
