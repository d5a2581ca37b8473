// Stand-in for the remote-UI DSL's validation result (host code, not fetched): a message and its state.
package com.jetbrains.rd.ui.bedsl.dsl.util

import com.jetbrains.ide.model.uiautomation.ValidationStates

/** One state, read under either name ([states] or [contentStates]); an error unless given. */
class ValidationCheckResult(val message: String? = null, contentStates: ValidationStates? = null, states: ValidationStates? = null) {
  val states: ValidationStates = states ?: contentStates ?: ValidationStates.validationError
  val contentStates: ValidationStates get() = states
}
