// Stand-in for the IDE platform's action event (host code, not fetched): the data an action runs with,
// where it was invoked from and its presentation.
package com.intellij.openapi.actionSystem

import java.awt.event.InputEvent

class Presentation(var text: String? = null) {
  var isEnabled: Boolean = true
  var isVisible: Boolean = true
  var description: String? = null
  /** A group shown as a submenu rather than inline. */
  var isPopupGroup: Boolean = false
  private var iconValue: javax.swing.Icon? = null
  val icon: javax.swing.Icon? get() = iconValue

  fun setIcon(icon: javax.swing.Icon?) { iconValue = icon }

  val isEnabledAndVisible: Boolean get() = isEnabled && isVisible

  fun setEnabledAndVisible(value: Boolean) { isEnabled = value; isVisible = value }

  fun clone(): Presentation = Presentation(text).also { it.isEnabled = isEnabled; it.isVisible = isVisible; it.description = description; it.isPopupGroup = isPopupGroup; it.setIcon(icon) }
}

class AnActionEvent(val dataContext: DataContext, val presentation: Presentation, val place: String, val uiKind: ActionUiKind, val inputEvent: InputEvent?) {
  fun getData(dataId: String): Any? = dataContext.getData(dataId)

  val project: com.intellij.openapi.project.Project? get() = CommonDataKeys.PROJECT.getData(dataContext)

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
