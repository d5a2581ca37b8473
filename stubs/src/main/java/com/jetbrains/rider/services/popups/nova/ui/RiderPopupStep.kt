// Stand-in for the product frontend's backend popup step (host code, not fetched): the items the backend sent
// (synced once they all arrived); a chosen item runs, an expanded one shows its sub-step as a new popup
// (through the UI interceptors, as the host would show it).
package com.jetbrains.rider.services.popups.nova.ui

import com.intellij.ui.UiInterceptors
import com.intellij.ui.popup.list.ListPopupImpl
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rider.services.popups.nova.PopupItem

class RiderPopupStep(val title: String?, val items: List<PopupItem>) {
  val synced = Property(false)

  fun onChosen(value: Any, finalChoice: Boolean) {
    val item = value as? PopupItem ?: return
    if (finalChoice) item.onExecute?.invoke()
    else item.subStep?.let { show(it) }
  }

  companion object {
    /** Shows [step] as a list popup: handed to an interceptor when one waits for it. */
    fun show(step: RiderPopupStep): ListPopupImpl {
      val popup = ListPopupImpl(step.title, step.items).also { it.step = step }
      UiInterceptors.tryIntercept(popup)
      return popup
    }
  }
}
