// Stand-in for the IDE platform's list popup (host code, not fetched): a titled list of values, one selected.
package com.intellij.ui.popup.list

class ListPopupImpl(val title: String?, val values: List<Any>) {
  @Volatile var selectedIndex: Int = 0
  @Volatile var isDisposed: Boolean = false
    private set

  val selectedValue: Any? get() = values.getOrNull(selectedIndex)

  fun cancel() { isDisposed = true }
}
