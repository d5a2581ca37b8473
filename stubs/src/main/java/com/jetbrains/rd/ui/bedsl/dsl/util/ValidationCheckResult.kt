// Stand-in for the remote-UI DSL's validation result (host code, not fetched): a message and its state.
package com.jetbrains.rd.ui.bedsl.dsl.util

import com.jetbrains.ide.model.uiautomation.ValidationStates

class ValidationCheckResult(val message: String? = null, val contentStates: ValidationStates = ValidationStates.validationError)
