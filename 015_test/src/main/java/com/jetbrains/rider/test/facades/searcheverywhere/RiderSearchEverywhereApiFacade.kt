/*
 * Test helper that runs Search Everywhere go-to contributors against the solution's project and
 * turns the items they find into strings. withGoToSession stores a mock popup in the project's
 * user data under the current client, then builds one contributor of the requested kind. It hands
 * the caller a search function that gathers items for a pattern. The popup and contributor are
 * disposed and queues flushed after the action, even when it throws. getSymbolsAsStrings casts
 * every item to ProtocolNavigationItem, so it suits the class and symbol sessions' results.
 */
package com.jetbrains.rider.test.facades.searcheverywhere

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.actions.SearchEverywhereAction
import com.intellij.ide.actions.searcheverywhere.ClassSearchEverywhereContributor
import com.intellij.ide.actions.searcheverywhere.FileSearchEverywhereContributor
import com.intellij.ide.actions.searcheverywhere.SymbolSearchEverywhereContributor
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.getOrCreateUserDataUnsafe
import com.intellij.ide.actions.searcheverywhere.AbstractGotoSEContributor
import com.intellij.testFramework.TestDataProvider
import com.intellij.ui.popup.mock.MockConfirmation
import com.jetbrains.rdclient.gotoType.ProtocolNavigationItem
import com.jetbrains.rdclient.gotoType.getProtocolNavigationName
import com.jetbrains.rdclient.gotoType.tryGetProtocolContainerText
import com.jetbrains.rider.globalNavigation.RiderClassSearchEverywhereContributorModule
import com.jetbrains.rider.globalNavigation.RiderSymbolSearchEverywhereContributorModule
import com.jetbrains.rider.test.facades.searcheverywhere.SearchEverywhereApiFacade.SEContributors
import com.jetbrains.rider.test.facades.solution.SolutionApiFacade
import com.jetbrains.rider.test.framework.flushQueues
import com.jetbrains.rider.test.scriptingApi.runBlockingWithFlushing
import java.util.concurrent.ConcurrentHashMap
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RiderSearchEverywhereApiFacade(val solutionApiFacade: SolutionApiFacade) : SearchEverywhereApiFacade {
  override fun <T : Any> withGoToSession(contributorType: SEContributors, action: ((String, Boolean) -> List<Any>) -> T): T {
    // Register a mock popup for the current client so contributors can be created without real UI
    val popup = MockConfirmation(
      BaseListPopupStep(
        "",
        *arrayOf("")
      ), "")
    // The map is created only when the key has none, so entries for other clients survive; a popup
    // already stored for this client is replaced.
    solutionApiFacade.project.getOrCreateUserDataUnsafe(
      SearchEverywhereAction.SEARCH_EVERYWHERE_POPUP
    ) { ConcurrentHashMap() }.put(ClientId.current, popup)

    // Each branch backs an empty-place event with a TestDataProvider for the project; the class
    // and symbol branches also pass a Rider module built from that same event.
    val contributor: Disposable = when (contributorType) {
      SEContributors.FileSearchEverywhereContributor -> {
        val provider = TestDataProvider(solutionApiFacade.project)
        val event = AnActionEvent.createEvent(provider::getData, null, "", ActionUiKind.NONE, null)
        FileSearchEverywhereContributor(event)
      }
      SEContributors.ClassSearchEverywhereContributor -> {
        val provider = TestDataProvider(solutionApiFacade.project)
        val event = AnActionEvent.createEvent(provider::getData, null, "", ActionUiKind.NONE, null)
        ClassSearchEverywhereContributor(event, listOf(RiderClassSearchEverywhereContributorModule(event)))
      }
      SEContributors.ProtocolSymbolSearchEverywhereContributor -> {
        val provider = TestDataProvider(solutionApiFacade.project)
        val event = AnActionEvent.createEvent(provider::getData, null, "", ActionUiKind.NONE, null)
        SymbolSearchEverywhereContributor(event, listOf(RiderSymbolSearchEverywhereContributorModule(event)))
      }
    }

    // Declared outside the try so it is assigned once inside and returned only after cleanup has
    // run.
    val result: T
    try {
      // The caller's action runs on Dispatchers.Default, bounded at one minute.
      result = runBlockingWithFlushing("fetchWeightedElements", 1.minutes) {
        withContext(Dispatchers.Default) {
          // The Boolean argument is ignored. Each call starts a fresh fetch with a new progress
          // indicator and returns the raw item of every weighted element in arrival order. The
          // cast relies on each contributor built above being an AbstractGotoSEContributor.
          action { requestedPattern, _ ->
            val result = mutableListOf<Any>()
            (contributor as AbstractGotoSEContributor).fetchWeightedElements(requestedPattern, EmptyProgressIndicator()) {
              result.add(it.item)
            }
            result
          }
        }
      }
    } finally {
      Disposer.dispose(popup)
      Disposer.dispose(contributor)
      // Only class sessions clear the key, which drops every client's popup entry at once; the
      // other kinds leave the map and this client's entry in place.
      if (contributor is ClassSearchEverywhereContributor)
        solutionApiFacade.project.putUserData(SearchEverywhereAction.SEARCH_EVERYWHERE_POPUP, null)
      flushQueues()
    }
    return result
  }

  /**
   * With includeContainerText, a container text is appended after one space when present, so name
   * "Foo" with container "Bar" gives "Foo Bar", and a null container gives "Foo". An item of
   * another type throws ClassCastException.
   */
  override fun getSymbolsAsStrings(items: List<Any>, includeContainerText: Boolean): List<String> {
    return items.map { item ->
      val protocolNavigationItem = (item as ProtocolNavigationItem).searchItemData
      val protocolNavigationName = protocolNavigationItem.getProtocolNavigationName()
      if (!includeContainerText)
        protocolNavigationName
      else {
        val containerText = protocolNavigationItem.tryGetProtocolContainerText()
        val containerWithSpaces = if (containerText != null) " $containerText" else ""
        "$protocolNavigationName$containerWithSpaces"
      }
    }
  }
}
