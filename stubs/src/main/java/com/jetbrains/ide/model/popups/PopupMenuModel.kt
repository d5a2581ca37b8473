// Stand-in for the protocol's popup menu model (host code, not fetched): the items the client shows, the calls
// by which it runs, previews or expands one, and whether the menu is ready.
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.impl.RdEndpoint
import com.jetbrains.rd.util.reactive.Property

enum class RdPopupMenuItemKind { ErrorFix, InspectionFix, Intention, Gutter, Notification, Other }
enum class RdPopupMenuItemPriority { TOP, HIGH, NORMAL, LOW, BOTTOM }

class RdCustomizableIntentionActionProperties(val showIcon: Boolean, val selectable: Boolean, val showSubmenu: Boolean, val tooltip: String?)

abstract class RdPopupWindowContext
class RdDefaultPopupWindowContext : RdPopupWindowContext()

class RdIntentionPreviewInfo(val html: String?, val originalText: String?, val modifiedText: String?)

class RdPopupMenuModelItem(
  val id: Int, val icon: Any?, val selectedIcon: Any?, val text: Any?, val shortcut: Any?, val actionId: String?,
  val description: Any?, val tooltip: Any?, val isSeparator: Boolean, val isEnabled: Boolean, val hasSubmenu: Boolean,
  val isSelected: Boolean, val children: List<RdPopupMenuModelItem>, val kind: RdPopupMenuItemKind,
  val priority: RdPopupMenuItemPriority?, val properties: RdCustomizableIntentionActionProperties?,
) {
  override fun toString() = "$text${if (children.isEmpty()) "" else children}"
}

class RdPopupMenuModelItems(val items: List<RdPopupMenuModelItem>, val selectedIndex: Int, val version: Int)

class RdPopupSubmenuModel(val title: String?, val isSpeedSearchEnabled: Boolean, val closeOnExecute: Boolean) {
  val items = Property<RdPopupMenuModelItems?>(null)
  val executeItem = RdEndpoint<Int, Boolean>()
  val isPrepared = Property(false)
}

class RdPopupSubmenuExpandRequest(val expandedItem: Int) {
  val submenu = Property<RdPopupSubmenuModel?>(null)
}

class RdPopupMenuModel(initialItems: List<RdPopupMenuModelItem>, val context: RdPopupWindowContext, val title: String?,
                       val isSpeedSearchEnabled: Boolean, val closeOnExecute: Boolean) {
  val items = Property<RdPopupMenuModelItems?>(RdPopupMenuModelItems(initialItems, 0, 0))
  val executeItem = RdEndpoint<Int, Boolean>()
  val previewItem = RdEndpoint<Int, RdIntentionPreviewInfo?>()
  val expandSubmenu = Property<RdPopupSubmenuExpandRequest?>(null)
  val isPrepared = Property(false)
}
