// Stand-in for the IDE platform's list popup (host code, not fetched): a titled list of values, one selected.
package com.intellij.ui.popup.list

class ListPopupImpl(val title: String?, val values: List<Any>) : com.intellij.ui.popup.WizardPopup {
  @Volatile var selectedIndex: Int = 0
  @Volatile var isDisposed: Boolean = false
    private set

  val selectedValue: Any? get() = values.getOrNull(selectedIndex)

  fun cancel() { isDisposed = true }

  /** The step the popup shows; its chosen values are handed to it. */
  override var step: Any? = null

  /** The shown list, on [values]; selecting in it selects in the popup. */
  val list: javax.swing.JList<Any> by lazy {
    javax.swing.JList(values.toTypedArray()).also { l ->
      l.selectedIndex = selectedIndex
      l.addListSelectionListener { selectedIndex = l.selectedIndex }
    }
  }

  class SpeedSearch { @Volatile var filter: String = "" }
  val speedSearch = SpeedSearch()

  /** Selects [value] and hands it to the step as chosen; the popup closes. */
  fun selectAndExecuteValue(value: Any) {
    list.setSelectedValue(value, false)
    (step as? com.jetbrains.rider.services.popups.nova.ui.RiderPopupStep)?.onChosen(value, finalChoice = true)
    cancel()
  }

  /** Selects [value] and opens its sub-step as a new popup. */
  fun selectAndExpandValue(value: Any) {
    list.setSelectedValue(value, false)
    (step as? com.jetbrains.rider.services.popups.nova.ui.RiderPopupStep)?.onChosen(value, finalChoice = false)
  }
}
