// Stand-in for the frontend's navigation items that come from the backend (host code, not fetched).
package com.jetbrains.rdclient.gotoType

/** What the backend tells of a found symbol: its name and, when it has one, its container. */
data class SearchItemData(val name: String, val containerText: String?)

class ProtocolNavigationItem(val searchItemData: SearchItemData) {
  override fun toString() = searchItemData.name
}

fun SearchItemData.getProtocolNavigationName(): String = name

fun SearchItemData.tryGetProtocolContainerText(): String? = containerText
