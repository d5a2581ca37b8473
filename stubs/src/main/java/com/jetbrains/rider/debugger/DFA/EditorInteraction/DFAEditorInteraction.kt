// Stand-in for the product frontend's data flow analysis editor interaction (host code, not fetched): the keys
// its highlighters and inlays carry, and the loops shown with their iteration switchers (by loop start offset).
package com.jetbrains.rider.debugger.DFA.EditorInteraction

import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.util.Key
import org.jetbrains.concurrency.Promise
import java.util.concurrent.ConcurrentHashMap

/** A loop shown: the iteration shown and the switcher's right arrow. */
class DFALoopItem(val rightArrow: Inlay<*>, @Volatile var iteration: Int)

class DFAEditorInteraction {
  val loopItems = ConcurrentHashMap<Int, DFALoopItem>()

  companion object {
    @JvmField val DFA_KEY = Key<Any>("DFA_KEY")
    @JvmField val DFA_EXECUTED_FLOW_KEY = Key<Any>("DFA_EXECUTED_FLOW_KEY")
    @JvmField val DFA_EXCEPTION_INLAY_KEY = Key<Boolean>("DFA_EXCEPTION_INLAY_KEY")
    @JvmField val DFA_ANALYSIS_WORK_INDICATOR = Key<Any>("DFA_ANALYSIS_WORK_INDICATOR")
    @JvmField val DFA_ITERATION_SWITCHER = Key<Any>("DFA_ITERATION_SWITCHER")
    @JvmField val DFA_ITERATION_CONTAINER_SWITCH_FUNCTION = Key<(Int) -> Promise<*>>("DFA_ITERATION_CONTAINER_SWITCH_FUNCTION")
  }
}
