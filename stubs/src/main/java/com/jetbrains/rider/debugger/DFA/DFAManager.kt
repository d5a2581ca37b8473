// Stand-in for the product frontend's debugger data flow analysis (host code, not fetched): the analysis of the
// code at a stop is shown in the editor (highlighters and inlays marked with the interaction's keys); loops show
// an iteration switcher whose arrows carry the function switching to another iteration.
package com.jetbrains.rider.debugger.DFA

import com.jetbrains.rider.debugger.DFA.EditorInteraction.DFAEditorInteraction

class DFAManager {
  val editorInteraction = DFAEditorInteraction()
  /** Whether the analysis of the current stop has been shown. */
  @Volatile var dfaCompleted: Boolean = false
  /** Whether the analysis is off for this session. */
  @Volatile var isDisabledForCurrentSession: Boolean = false
    private set

  fun disableDFAForCurrentSession(disable: Boolean) {
    isDisabledForCurrentSession = disable
    if (disable) editorInteraction.loopItems.clear()
  }
}
