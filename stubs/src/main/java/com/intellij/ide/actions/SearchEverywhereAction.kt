// Stand-in for the IDE platform's Search Everywhere action (host code, not fetched): the key under which a
// project keeps the open popup per client.
package com.intellij.ide.actions

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.util.Key
import java.util.concurrent.ConcurrentHashMap

object SearchEverywhereAction {
  @JvmField
  val SEARCH_EVERYWHERE_POPUP = Key<ConcurrentHashMap<ClientId, Any>>("SearchEverywherePopup")
}
