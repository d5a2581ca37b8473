/*
 * Runs and inspects IDE actions from tests, either by action ID or by an AnAction object. The
 * ID-based entry points look the action up through ActionManagerEx and throw
 * IllegalArgumentException for an unknown ID. They then build an AnActionEvent from the caller's
 * DataContext and pass it to ActionUtil.performAction. updateAction and canExecuteAction compute
 * the action's presentation instead of running it. The find-usages helpers fire FindUsages and
 * then wait until a usage view has finished searching. Each blocking helper has a suspending twin
 * that waits with coroutines instead of pumping events.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.ActionManagerEx
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.impl.PresentationFactory
import com.intellij.openapi.actionSystem.impl.Utils
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.rd.util.lifetime
import com.intellij.usages.UsageView
import com.intellij.usages.UsageViewManager
import com.intellij.usages.impl.UsageViewImpl
import com.jetbrains.rd.platform.util.TimeoutTracker
import com.jetbrains.rdclient.util.idea.waitAndPump
import com.jetbrains.rider.test.waitForTypingSessionTermination
import com.jetbrains.rider.test.waitForTypingSessionTerminationSuspending
import com.jetbrains.rider.test.framework.frameworkLogger
import java.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.delay

fun executeAction(actionId: String, dataContext: DataContext) {
  executeAction(actionId, dataContext, true)
}

suspend fun executeActionSuspending(actionId: String, dataContext: DataContext) {
  executeActionSuspending(actionId, dataContext, true)
}

/**
 * The optional wait for a typing session runs first, with a 5-second limit, so the action does not
 * act on text that pending typing is still changing; pass false to skip it.
 */
fun executeAction(actionId: String, dataContext: DataContext, waitTypingSessionTermination: Boolean) {
  if (waitTypingSessionTermination)
    waitForTypingSessionTermination(actionId, dataContext, Duration.ofSeconds(5), "before execute '$actionId' action", true)

  rawExecuteAction(actionId, dataContext)
}

suspend fun executeActionSuspending(actionId: String, dataContext: DataContext, waitTypingSessionTermination: Boolean) {
  if (waitTypingSessionTermination)
    waitForTypingSessionTerminationSuspending(actionId, dataContext, Duration.ofSeconds(5), "before execute '$actionId' action", true)

  rawExecuteAction(actionId, dataContext)
}

fun rawExecuteAction(actionId: String, dataContext: DataContext) {
  frameworkLogger.info("Execute action: '$actionId'")
  val actionManager = ActionManagerEx.getInstanceEx()
  val action =
    actionManager.getAction(actionId) ?:
    throw IllegalArgumentException("action is null")

  executeAction(action, dataContext, actionId)
}

fun updateAction(actionId: String, dataContext: DataContext) : Presentation {
  frameworkLogger.info("Update action: '$actionId'")
  val actionManager = ActionManagerEx.getInstanceEx()
  val action =
    actionManager.getAction(actionId) ?:
    throw IllegalArgumentException("action is null")
  // The event is built with an empty place string, and the same empty string is passed as the
  // first argument to runBlockingWithFlushing.
  val actionEvent = AnActionEvent.createFromAnAction(action, null, "", dataContext)
  // The suspending update session runs inside a blocking call bounded by a 10-second tracker, and
  // the Presentation that the factory produced for this action is returned.
  return runBlockingWithFlushing("", TimeoutTracker(Duration.ofSeconds(10))) {
    val presentationFactory = PresentationFactory()
    Utils.withSuspendingUpdateSession(actionEvent, presentationFactory, { true }, { it.presentationEx(action) })
  }
}

/**
 * When no ID is given, actionId falls back to the action's class name.
 */
fun executeAction(action: AnAction, dataContext: DataContext, actionId: String = action.javaClass.name) {
  val actionEvent = AnActionEvent.createFromAnAction(action, null, "", dataContext)

  executeAction(action, actionEvent, actionId)
}

fun executeAction(action: AnAction, event: AnActionEvent, actionId: String = action.javaClass.name) : Unit =
  ActionUtil.performAction(action, event)

fun canExecuteAction(actionId: String, dataContext: DataContext): Boolean {
  val actionManager = ActionManagerEx.getInstanceEx()
  val action = actionManager.getAction(actionId) ?: throw IllegalArgumentException("action is null")
  // Unlike updateAction, this calls update directly on a fresh event with ActionUiKind.NONE, with
  // no update session and no timeout, and reads isEnabled from that event.
  val event = AnActionEvent.createEvent(action, dataContext, null, "", ActionUiKind.NONE, null)
  action.update(event)
  return event.presentation.isEnabled
}

fun EditorImpl.requestIdeaFindUsagesView(): UsageViewImpl {
  callAction("FindUsages")
  var usageView: UsageView? = null
  // The nested lifetime bounds the wait, and use terminates it once waitAndPump returns.
  project!!.lifetime.createNested().use {
    // The condition polls for a selected usage view and holds only when one exists and its search
    // is no longer in progress, for up to two minutes.
    it.lifetime.waitAndPump( { usageView = UsageViewManager.getInstance(project!!).selectedUsageView
      val view = usageView
      view != null && !view.isSearchInProgress }, Duration.ofMinutes(2) )
  }
  // If no view was ever found, usageView is still null and this cast throws.
  return usageView as UsageViewImpl
}

suspend fun EditorImpl.requestIdeaFindUsagesViewSuspending(): UsageViewImpl {
  callActionSuspending("FindUsages")
  val usageViewManager = UsageViewManager.getInstance(project!!)
  var usageView: UsageView? = null
  withTimeoutAndDump("findUsages", 2.minutes) {
    // Checks the selected view every 100 ms; withTimeoutAndDump limits the loop to two minutes.
    while (true) {
      usageView = usageViewManager.selectedUsageView
      val view = usageView
      if (view != null && view.isSearchInProgress.not()) break
      delay(100)
    }
  }
  return (usageView as UsageViewImpl)
}
