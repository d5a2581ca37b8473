// Stand-in for the frontend test framework's lookup helpers and logger (host code, not fetched): waits (with
// the UI pumped) until the editor's lookup shows the items asked for, dumps a lookup, runs with auto-popup.
package com.jetbrains.rdclient.testFramework

import com.intellij.codeInsight.editorActions.CompletionAutoPopupHandler
import com.intellij.codeInsight.lookup.LookupManager
import com.intellij.codeInsight.lookup.impl.LookupImpl
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.testFramework.TestModeFlags
import com.jetbrains.rdclient.util.idea.pumpMessages
import java.time.Duration

@get:JvmName("frameworkLoggerOf")
val frameworkLogger: Logger = Logger.getInstance("com.jetbrains.rdclient.testFramework")

fun getFrameworkLogger(): Logger = frameworkLogger

private fun Editor.lookupMatches(items: Array<out String>, exact: Boolean, currentIsFirst: Boolean): Boolean {
  val lookup = LookupManager.getActiveLookup(this) ?: return false
  val strings = lookup.items.map { it.lookupString }
  if (exact && strings.toSet() != items.toSet()) return false
  if (!strings.containsAll(items.toList())) return false
  return !currentIsFirst || items.isEmpty() || lookup.currentItem?.lookupString == items.first()
}

fun EditorImpl.waitLookupItems(items: Array<String>, checkExactMatch: Boolean, itemShouldBeSelected: Boolean, timeout: Duration) {
  if (!pumpMessages(timeout) { lookupMatches(items, checkExactMatch, itemShouldBeSelected) })
    throw AssertionError("Lookup items ${items.toList()} not shown in ${timeout.toMillis()} ms: " +
                         ((LookupManager.getActiveLookup(this) as? LookupImpl)?.dumpLookup() ?: "no lookup"))
}

fun EditorImpl.waitLookupItems(vararg items: String, strictMatchingStrings: Boolean = false, checkCurrentItem: Boolean = false) =
  waitLookupItems(arrayOf(*items), strictMatchingStrings, checkCurrentItem, Duration.ofSeconds(15))

fun waitLookupItems(editor: EditorImpl) = editor.waitLookupItems()

fun LookupImpl.dumpLookup(): String = buildString {
  items.forEachIndexed { i, item -> append(if (i == selectedIndex) "> " else "  ").append(item.lookupString).append('\n') }
  append("focus: ").append(lookupFocusDegree)
}

fun <T> withAutopopup(action: () -> T): T = TestModeFlags.runWithFlag(CompletionAutoPopupHandler.ourTestingAutopopup, true, action)
