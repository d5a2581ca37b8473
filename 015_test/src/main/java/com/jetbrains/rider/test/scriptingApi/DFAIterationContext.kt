/*
 * Moves one loop iteration forward (+1) or back (-1) by passing the step and the loop ordinal to
 * the context.
 */
package com.jetbrains.rider.test.scriptingApi

class DFAIterationContext(private val loopOrdinal: Int, val c: DebugTestExecutionContext) {
  fun nextIterationAndDumpDFA() {
    c.switchIterationAndDumpDFA(1, loopOrdinal)
  }

  fun previousIterationAndDumpDFA() {
    c.switchIterationAndDumpDFA(-1, loopOrdinal)
  }
}
