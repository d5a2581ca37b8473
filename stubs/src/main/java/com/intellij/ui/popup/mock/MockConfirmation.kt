// Stand-in for the IDE test framework's popup that confirms without showing (host code, not fetched).
package com.intellij.ui.popup.mock

import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.popup.util.BaseListPopupStep

class MockConfirmation(val step: BaseListPopupStep<*>, val onlyOption: String) : Disposable {
  @Volatile var isDisposed: Boolean = false
    private set

  override fun dispose() { isDisposed = true }
}
