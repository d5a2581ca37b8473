// Stand-in for the IDE platform's action update utilities (host code, not fetched): an update session that
// updates each action asked for on the event's data context, into the factory's presentation.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation

class UpdateSession(private val event: AnActionEvent, private val factory: PresentationFactory) {
  fun presentationEx(action: AnAction): Presentation {
    val presentation = factory.getPresentation(action)
    action.update(AnActionEvent(event.dataContext, presentation, event.place, event.uiKind, event.inputEvent))
    return presentation
  }
}

object Utils {
  /** The group's children for the context, each updated into the factory's presentation; the invisible left out. */
  @JvmStatic
  suspend fun expandActionGroupSuspend(group: com.intellij.openapi.actionSystem.ActionGroup, factory: PresentationFactory,
                                       dataContext: com.intellij.openapi.actionSystem.DataContext, place: String,
                                       uiKind: com.intellij.openapi.actionSystem.ActionUiKind, isContextMenu: Boolean): List<AnAction> {
    val event = AnActionEvent(dataContext, Presentation(), place, uiKind, null)
    val session = UpdateSession(event, factory)
    return group.getChildren(event).filter { session.presentationEx(it).isVisible }
  }

  @JvmStatic
  suspend fun <T> withSuspendingUpdateSession(event: AnActionEvent, factory: PresentationFactory, actionFilter: (AnAction) -> Boolean,
                                              function: suspend (UpdateSession) -> T): T = function(UpdateSession(event, factory))
}
