// Stand-in for the frontend's navigation items that come from the backend (host code, not fetched).
package com.jetbrains.rdclient.gotoType

/** What the backend tells of a found symbol: its name and, when it has one, its container. */
data class SearchItemData(val name: String, val containerText: String?)

/** The backend's search popup: it hears which item was executed. */
class SearchPopupModel {
  val executed = java.util.concurrent.CopyOnWriteArrayList<SearchItemData>()
  val itemExecuted = com.jetbrains.rd.framework.RdCall<SearchItemData, Unit> { executed += it }
}

/** [key] names the goto session the item came from, [searchPopup] the popup that shows it. */
class ProtocolNavigationItem(val searchItemData: SearchItemData, val key: Any? = null, val searchPopup: SearchPopupModel = SearchPopupModel()) {
  override fun toString() = searchItemData.name
}

fun SearchItemData.getProtocolNavigationName(): String = name

fun SearchItemData.tryGetProtocolContainerText(): String? = containerText
