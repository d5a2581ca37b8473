// Stand-in for the product frontend's popup items (host code, not fetched): what a backend popup shows for
// an item, its flags, and what runs when it is chosen (an action, or a sub-step to expand).
package com.jetbrains.rider.services.popups.nova

import com.jetbrains.rider.services.popups.nova.ui.RiderPopupStep

class PopupText(val text: String) {
  override fun toString() = text
}

enum class PopupItemFlag { Expandable, Enabled, ClosableOnExecute, SeparatorAbove, GroupHeaderAbove }

class PopupItem(
  val displayName: PopupText,
  val flags: Set<PopupItemFlag> = setOf(PopupItemFlag.Enabled, PopupItemFlag.ClosableOnExecute),
  val shortcut: String? = null,
  val tailText: PopupText? = null,
  val groupHeaderTextAbove: String? = null,
  val subStep: RiderPopupStep? = null,
  val onExecute: (() -> Unit)? = null,
) {
  override fun toString() = displayName.text
}

val PopupItem.isExpandable: Boolean get() = PopupItemFlag.Expandable in flags
val PopupItem.isEnabled: Boolean get() = PopupItemFlag.Enabled in flags
val PopupItem.isClosableOnExecute: Boolean get() = PopupItemFlag.ClosableOnExecute in flags
val PopupItem.isWithSeparatorAbove: Boolean get() = PopupItemFlag.SeparatorAbove in flags
val PopupItem.isWithGroupHeaderAbove: Boolean get() = PopupItemFlag.GroupHeaderAbove in flags
