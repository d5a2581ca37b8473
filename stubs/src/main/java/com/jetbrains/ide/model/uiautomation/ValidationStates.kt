// Stand-in for the remote-UI host's control model (host code, not fetched): a validation outcome.
package com.jetbrains.ide.model.uiautomation

enum class ValidationStates { validationPassed, validationWarning, validationError }
