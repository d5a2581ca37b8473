/*
 * Helpers that let tests open a list popup through an action and then pick, run or expand its
 * items by text or selector. Public entry points funnel into withPopup, which registers a popup
 * interceptor for a short lifetime, runs the action, then flushes queues until the intercepted
 * popup's step reports synced and the test callback has run. A SelectorException thrown by
 * selectItem inside that callback cancels the popup and re-runs the whole action, while other
 * errors are only logged. processGotoPopupVariants is separate: it queries a goto model without
 * showing a popup and hands the found navigation items to a callback.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.ide.DataManager
import com.intellij.ide.util.gotoByName.ChooseByNameModel
import com.intellij.ide.util.gotoByName.ChooseByNamePopup
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.IdeActions
import com.intellij.openapi.application.ApplicationListener
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.util.Disposer
import com.intellij.ui.UiInterceptors
import com.intellij.ui.popup.WizardPopup
import com.intellij.ui.popup.list.ListPopupImpl
import com.intellij.util.application
import com.jetbrains.rd.platform.util.TimeoutTracker
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.whenTrue
import com.jetbrains.rdclient.daemon.DaemonKind
import com.jetbrains.rdclient.daemon.components.FrontendDaemonHost
import com.jetbrains.rdclient.daemon.util.getFrontendDump
import com.jetbrains.rdclient.gotoType.ProtocolNavigationItem
import com.jetbrains.rdclient.util.idea.pumpMessages
import com.jetbrains.rider.inTests.TestHost
import com.jetbrains.rider.protocol.getProtocolHost
import com.jetbrains.rider.services.popups.nova.PopupItem
import com.jetbrains.rider.services.popups.nova.isClosableOnExecute
import com.jetbrains.rider.services.popups.nova.isEnabled
import com.jetbrains.rider.services.popups.nova.isExpandable
import com.jetbrains.rider.services.popups.nova.isWithGroupHeaderAbove
import com.jetbrains.rider.services.popups.nova.isWithSeparatorAbove
import com.jetbrains.rider.services.popups.nova.ui.RiderPopupStep
import com.jetbrains.rider.test.framework.flushQueues
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.framework.waitBackendAndWorkspaceModel
import com.jetbrains.rider.utils.NullPrintStream
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Executes the item whose text equals [itemText], ignoring trailing dots and ellipsis.
 */
fun ListPopupImpl.executeItem(itemText: String, ignoreCase: Boolean = true) {
  // Both sides lose any trailing run of dots and ellipsis characters before comparing, so with the
  // default ignoreCase "Rename..." matches "rename" and "Rename…" alike.
  executeItem { it.displayName.text.trimEnd('.', '…').equals(itemText.trimEnd('.', '…'), ignoreCase) }
}

fun ListPopupImpl.executeItemByPrefix(itemPrefix: String) {
  // Unlike the text overload, this prefix match is case-sensitive.
  executeItem { it.displayName.text.startsWith(itemPrefix) }
}

fun ListPopupImpl.executeItem(selector: (PopupItem) -> Boolean) {
  selectItem(selector) {
    selectAndExecuteValue(it)
  }
}

/**
 * Scans the model in order and runs executor on the first item the selector accepts, so later
 * duplicates are never reached.
 */
private fun ListPopupImpl.selectItem(selector: (PopupItem) -> Boolean, executor: (PopupItem) -> Unit) {
  // Kotlin's assert only checks when JVM assertions are enabled.
  assert(!isDisposed) { "Popup should not be disposed" }

  val itemsDump = StringBuilder()
  for (index in 0 until list.model.size) {
    val item = list.model.getElementAt(index) as PopupItem
    itemsDump.append(item.displayName).append('\n')

    if (selector(item)) {
      frameworkLogger.info("Select '${item.displayName}' item in popup")
      executor(item)
      return
    }
  }
  // This exception type is what withPopup catches to retry the action; the dump lists every item's
  // name because the loop completed without a match.
  throw SelectorException("Can't find item by selector. Current items:\n$itemsDump")
}

fun ListPopupImpl.executeItem(itemText: String, throwExceptionIfNoPopup: Boolean = true, timeout: Duration = Duration.ofSeconds(15), onPopup: ListPopupImpl.() -> Unit) {
  // Executing the named item is the action whose resulting popup is intercepted, so onPopup works
  // on the popup that execution opens, not on this one.
  withPopup({ executeItem(itemText) }, throwExceptionIfNoPopup, timeout, onPopup)
}

fun ListPopupImpl.expandItemByPrefix(itemPrefix: String, onExpandedPopup: ListPopupImpl.() -> Unit) {
  expandItem({ it.displayName.text.startsWith(itemPrefix) }, onExpandedPopup)
}

fun ListPopupImpl.expandItem(selector: (PopupItem) -> Boolean, onExpandedPopup: ListPopupImpl.() -> Unit) {
  // Expansion runs inside the outer popup's callback, so a SelectorException from onExpandedPopup
  // is retried by this inner withPopup (re-expanding the item) and does not reach the outer one;
  // it uses the default 30-second timeout and fails if nothing opens.
  selectItem(selector) { item -> withPopup({ selectAndExpandValue(item) }, onPopup = onExpandedPopup) }
}

fun EditorImpl.callAltEnterMenu(throwExceptionIfNoPopup: Boolean = true, timeout: Duration = Duration.ofSeconds(30), onPopup: ListPopupImpl.() -> Unit) {
  // The daemon is awaited before the intention action is invoked.
  waitForDaemon()
  callActionAndHandlePopup(IdeActions.ACTION_SHOW_INTENTION_ACTIONS, throwExceptionIfNoPopup, timeout) {
    // Wrapping the callback lets a failed item lookup log backend diagnostics before withPopup
    // sees the exception and retries.
    withBackendAltEnterDiagnostic {
      onPopup()
    }
  }
  // Runs after the popup has been handled; the !! throws if the editor has no project.
  waitBackendAndWorkspaceModel(this.project!!)
}

/**
 * A simple and convenient way to work with popups without playing with withPopup[...] and its nesting.
 * [actionId] falls if the popup isn't shown.
 * If you are not sure that the popup will always show up, but if it shows up then it needs to be dealt with, use [throwExceptionIfNoPopup] = false.
 * Waits until the popup is shown or [timeout] expires.
 */
fun EditorImpl.callActionAndHandlePopup(actionId: String, throwExceptionIfNoPopup: Boolean = true,
                                        timeout: Duration = Duration.ofSeconds(30),
                                        dumpPopupContent: Appendable = NullPrintStream,
                                        onPopup: ListPopupImpl.() -> Unit) {
  withPopup({ callAction(actionId) }, throwExceptionIfNoPopup, timeout, onPopup, dumpPopupContent)
}

/**
 * A simple and convenient way to work with popups without playing with withPopup[...] and its nesting.
 * [actionId] falls if the popup isn't shown.
 * If you are not sure that the popup will always show up, but if it shows up then it needs to be dealt with, use [throwExceptionIfNoPopup] = false.
 * Waits until the popup is shown or [timeout] expires.
 */
fun callActionAndHandlePopup(actionId: String,
                             dataContext: DataContext,
                             throwExceptionIfNoPopup: Boolean = true,
                             timeout: Duration = Duration.ofSeconds(30),
                             dumpPopupContent: Appendable = NullPrintStream,
                             onPopup: ListPopupImpl.() -> Unit) {
  withPopup({ executeAction(actionId, dataContext) }, throwExceptionIfNoPopup, timeout, onPopup, dumpPopupContent)
}

/*
 * Collects the goto popup elements for the pattern on a pooled thread and passes the navigation items to the callback
 */
fun processGotoPopupVariants(project: Project, pattern: String, model: ChooseByNameModel, callback: (List<ProtocolNavigationItem>) -> Unit) {
  // Only the project scope is searched, not everywhere
  val everywhere = false

  // The popup is only created as a holder for its provider and is never shown; it is disposed in
  // the finally block below.
  val popup = ChooseByNamePopup.createPopup(project, model, null)
  val elements = ArrayList<Any>()
  var done = false

  // The listener is tied to this disposable so that it can be removed once the search has
  // finished.
  val applicationListenerDisposable = Disposer.newDisposable()

  application.addApplicationListener(object: ApplicationListener {
    override fun writeActionStarted(action: Any) {
      // A write action starting while the goto search holds a read lock is logged at debug level
      // with a stack trace of where it began.
      frameworkLogger.debug(Throwable("Write lock acquisition trace while goto is processing"))
    }
  }, applicationListenerDisposable)

  var error: Exception? = null
  application.executeOnPooledThread {
    application.runReadAction {
      try {
        // The lambda returns true for each element, so filtering never stops early and every match
        // is collected.
        @Suppress("UnstableApiUsage") popup.provider.filterElements(popup, pattern, everywhere, EmptyProgressIndicator()) {
          elements.add(it); true
        }
      } catch (e: Exception) {
        // The exception is kept rather than thrown so that done is still set and the waiting
        // thread is released.
        error = e
      }
    }
    done = true
  }

  // The calling thread keeps processing messages until the pooled task reports completion.
  pumpMessages { done }
  Disposer.dispose(applicationListenerDisposable)

  try {
    // A failure on the pooled thread is rethrown here, on the caller's thread, and the callback is
    // then skipped.
    if (error != null) throw error!!

    // Only ProtocolNavigationItem elements reach the callback; elements of other types are
    // dropped.
    callback(elements.filterIsInstance<ProtocolNavigationItem>())
  }
  finally {
    Disposer.dispose(popup)
  }
  flushQueues()
  waitBackendAndWorkspaceModel(project)
}

/**
 * On a selector failure logs backend diagnostics (restarting the backend daemon if not all bulb items were collected) and rethrows
 */
private fun withBackendAltEnterDiagnostic(delegate: () -> Unit) {
  try {
    delegate()
  }
  catch (e: SelectorException) {
    // The project and editor come from the current global data context; with no project the
    // original exception is rethrown without diagnostics.
    val dataContext = DataManager.getInstance().dataContext
    val project = CommonDataKeys.PROJECT.getData(dataContext) ?: throw e
    val session = getProtocolHost(project).session
    val testHost = TestHost.getInstance(session)
    val (isCollectedAllItems, reason) = testHost.bulbItemsDiagnosticInformation
    // When the backend reports that not all bulb items were collected, the backend daemon is
    // restarted so the retry performed by withPopup sees fresh results; otherwise the frontend
    // markup of the editor's document is logged.
    if (!isCollectedAllItems) {
      frameworkLogger.info("Rerun alt-enter menu. Reason: $reason")
      frameworkLogger.info("Restarting backend daemon...")
      val daemonHost = FrontendDaemonHost.getInstance(project)
      daemonHost.restart(DaemonKind.Backend, "ScriptingAPI.withBackendAltEnterDiagnostic")
    }
    else {
      val editor = CommonDataKeys.EDITOR.getData(dataContext)
      if (editor != null) {
        frameworkLogger.info("MarkupDump: \n${getFrontendDump(project, editor.document)}")
      }
    }
    // Always rethrown so withPopup can count the attempt and retry.
    throw e
  }
}

/**
 * Retries action up to 5 times if the popup items can't be selected
 */
private fun withPopup(action: () -> Unit, throwExceptionIfNoPopup: Boolean = true, timeout: Duration = Duration.ofSeconds(30),
                      onPopup: ListPopupImpl.() -> Unit, dumpPopupContent: Appendable = NullPrintStream,
                      currentAttemptCount: Int = 1) {
  var selectorException: Throwable? = null
  // Terminating this definition in finally removes the interceptor, even when the action or the
  // wait throws.
  LifetimeDefinition().let { def ->
    try {
      val lifetime = def.lifetime
      val isPopupHasBeenShown: AtomicBoolean = AtomicBoolean(false)
      // Every popup intercepted during the lifetime is cast to ListPopupImpl with a
      // RiderPopupStep.
      interceptPopup(lifetime) { popup ->
        val listPopup = popup as ListPopupImpl

        (listPopup.step as RiderPopupStep).synced.whenTrue(lifetime) {
          // Marked before the callback runs, so an exception from onPopup still ends the wait
          // loop.
          isPopupHasBeenShown.set(true)
          try {
            listPopup.makePopupSnapshot(dumpPopupContent)
            onPopup(listPopup)
          }
          catch (t: Throwable) {
            // Cancelling closes the popup; only SelectorException is kept for a retry, and any
            // other throwable is logged and not rethrown.
            listPopup.cancel()
            if (t is SelectorException) {
              selectorException = t
            }
            else { frameworkLogger.error(t) }
          }
        }
      }

      action()

      val timeoutTracker = TimeoutTracker(timeout)
      // flushQueues lets the pending UI work run that shows the popup and fires the synced
      // callback; with throwExceptionIfNoPopup false, a timeout just ends the wait and the call
      // returns quietly.
      while (!isPopupHasBeenShown.get()) {
        if (throwExceptionIfNoPopup)
          timeoutTracker.throwIfExpired { "Can not open popup, timeout on waiting" }
        else if (timeoutTracker.isExpired) break
        flushQueues()
      }
    }
    finally {
      def.terminate()
    }
  }
  //Handle selectorException
  if (selectorException != null) {
    // Attempts 1 to 5 retry and the sixth failure throws, so the action runs at most six times;
    // for example, a failure at currentAttemptCount 5 recurses with 6, and a failure there throws
    // with the last SelectorException as its cause.
    if (currentAttemptCount > 5)
      throw IllegalStateException("Can't get all popup items after the 5th attempt.", selectorException!!)
    frameworkLogger.info("Start retrying action#$currentAttemptCount.")
    withPopup(action, throwExceptionIfNoPopup, timeout, onPopup, dumpPopupContent, currentAttemptCount + 1)
  }
}

fun interceptPopup(lifetime: Lifetime, onPopup: (WizardPopup) -> Unit) {
  // The nested disposable ends with the lifetime, which unregisters the interceptor.
  val disposable = lifetime.createNestedDisposable("PopupInterceptor")
  UiInterceptors.registerPossible(disposable, object : UiInterceptors.UiInterceptor<WizardPopup>(WizardPopup::class.java) {
    override fun doIntercept(component: WizardPopup) {
      onPopup(component)
    }
  })
}

fun ListPopupImpl.makePopupSnapshot(dump: Appendable) {
  // The default NullPrintStream output is detected by type, so no snapshot text is built.
  if (dump is NullPrintStream) return
  dump.appendLine("Making dump the current popup...")
  if (isDisposed) {
    dump.appendLine("Menu was terminated.")
    return
  }

  dump.apply {
    appendLine("---------------------------------")
    appendLine("Main popup")
    for (index in 0 until list.model.size) {
      val item = list.model.getElementAt(index) as PopupItem
      appendLine(presentPopupItem(index, item))
    }

    // list.selectedValue is null when nothing is selected, which is reported explicitly.
    val selectedItem = list.selectedValue as? PopupItem
    if (selectedItem == null) {
      appendLine("selection: #index=null selectedItem=null")
    }
    else
      appendLine("selection: ${presentPopupItem(list.selectedIndex, selectedItem)}")

    speedSearch.apply {
      // An active filter gets the isValid attribute only while the filtered list still has at
      // least one item.
      if (filter.length > 0)
        appendLine(
          "QuickSearch: input=\"$filter\"; attributes=[" +
          (if (list.model.size > 0) "isValid," else "") + "]")
      else
        appendLine("QuickSearch: not active")
    }
    appendLine("---------------------------------")
  }
}

/**
 * Presents a popup item for the snapshot dump
 */
private fun presentPopupItem(index: Int?, item: PopupItem?): String {
  // Produces, for example, #0 text:"Rename"; optText:"null"; attributes=[enabled,] for an enabled
  // item with no shortcut or tail text, since a null tailText is printed as null.
  return if (item == null) "#${index ?: "index=null"} selectedItem=null"
  else
    "#${index ?: "index=null"} text:\"${item.displayName.text}\";" +
    (if (item.shortcut != null) " shortcut:\"${item.shortcut}\";" else "") +
    " optText:\"${item.tailText?.text}\"; attributes=[" +
    (if (item.isExpandable) "expandable," else "") +
    (if (item.isEnabled) "enabled," else "") +
    (if (item.isClosableOnExecute) "closeOnExecute," else "") +
    (if (item.isWithSeparatorAbove) "withSeparatorAbove," else "") +
    (if (item.isWithGroupHeaderAbove) " withGroupSepAbove (header=${item.groupHeaderTextAbove})," else "") +
    "]"
}
