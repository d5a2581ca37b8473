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
  @JvmStatic
  suspend fun <T> withSuspendingUpdateSession(event: AnActionEvent, factory: PresentationFactory, actionFilter: (AnAction) -> Boolean,
                                              function: suspend (UpdateSession) -> T): T = function(UpdateSession(event, factory))
}
