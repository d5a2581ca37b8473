// Stand-in for the IDE platform's action event (host code, not fetched): the data an action runs with,
// where it was invoked from and its presentation.
package com.intellij.openapi.actionSystem

import java.awt.event.InputEvent

class Presentation(text: String? = null) {
  var text: String? = text
    set(value) { val old = field; field = value; changes.firePropertyChange("text", old, value) }
  var isEnabled: Boolean = true
  var isVisible: Boolean = true
  var description: String? = null
    set(value) { val old = field; field = value; changes.firePropertyChange("description", old, value) }
  /** A group shown as a submenu rather than inline. */
  var isPopupGroup: Boolean = false
  private var iconValue: javax.swing.Icon? = null
  val icon: javax.swing.Icon? get() = iconValue

  fun setIcon(icon: javax.swing.Icon?) {
    val old = iconValue
    iconValue = icon
    changes.firePropertyChange("icon", old, icon)
  }

  private val changes = java.beans.PropertyChangeSupport(this)
  private val clientProperties = java.util.concurrent.ConcurrentHashMap<com.intellij.openapi.util.Key<*>, Any>()

  /** Tells changes of the icon and of client properties (named by their key). */
  fun addPropertyChangeListener(listener: java.beans.PropertyChangeListener) = changes.addPropertyChangeListener(listener)

  fun <T> getClientProperty(key: com.intellij.openapi.util.Key<T>): T? = @Suppress("UNCHECKED_CAST") (clientProperties[key] as T?)

  fun <T> putClientProperty(key: com.intellij.openapi.util.Key<T>, value: T?) {
    val old = if (value == null) clientProperties.remove(key) else clientProperties.put(key, value)
    changes.firePropertyChange(key.toString(), old, value)
  }

  val isEnabledAndVisible: Boolean get() = isEnabled && isVisible

  fun setEnabledAndVisible(value: Boolean) { isEnabled = value; isVisible = value }

  fun clone(): Presentation = Presentation(text).also { it.isEnabled = isEnabled; it.isVisible = isVisible; it.description = description; it.isPopupGroup = isPopupGroup; it.setIcon(icon) }
}

class AnActionEvent(val dataContext: DataContext, val presentation: Presentation, val place: String, val uiKind: ActionUiKind, val inputEvent: InputEvent?) {
  fun getData(dataId: String): Any? = dataContext.getData(dataId)

  val project: com.intellij.openapi.project.Project? get() = CommonDataKeys.PROJECT.getData(dataContext)

  val actionManager: ActionManager get() = ActionManager.getInstance()

  /** With the input modifiers and the action manager the event comes from. */
  constructor(dataContext: DataContext, presentation: Presentation, place: String, uiKind: ActionUiKind, inputEvent: InputEvent?, modifiers: Int, actionManager: ActionManager)
    : this(dataContext, presentation, place, uiKind, inputEvent)

  companion object {
    @JvmStatic
    fun createEvent(dataProvider: (String) -> Any?, presentation: Presentation?, place: String, uiKind: ActionUiKind, inputEvent: InputEvent?): AnActionEvent =
      AnActionEvent(object : DataContext { override fun getData(dataId: String) = dataProvider(dataId) }, presentation ?: Presentation(), place, uiKind, inputEvent)

    /** An event for [action] in [dataContext], with a fresh presentation of the action's text. */
    @JvmStatic
    fun createEvent(action: AnAction, dataContext: DataContext, presentation: Presentation?, place: String, uiKind: ActionUiKind, inputEvent: InputEvent?): AnActionEvent =
      AnActionEvent(dataContext, presentation ?: Presentation(action.text), place, uiKind, inputEvent)

    @JvmStatic
    fun createEvent(dataContext: DataContext, presentation: Presentation?, place: String, uiKind: ActionUiKind, inputEvent: InputEvent?): AnActionEvent =
      AnActionEvent(dataContext, presentation ?: Presentation(), place, uiKind, inputEvent)

    @JvmStatic
    fun createFromDataContext(place: String, presentation: Presentation?, dataContext: DataContext): AnActionEvent =
      createEvent(dataContext, presentation, place, ActionUiKind.NONE, null)

    @JvmStatic
    fun createFromAnAction(action: AnAction?, inputEvent: InputEvent?, place: String, dataContext: DataContext): AnActionEvent =
      createEvent(action!!, dataContext, null, place, ActionUiKind.NONE, inputEvent)
  }
}
