// Stand-in for the IDE platform's tool-window tabs (host code, not fetched): a tab with its user data, and
// the list of a tool window's tabs.
package com.intellij.ui.content

import com.intellij.openapi.util.UserDataHolderBase
import java.util.concurrent.CopyOnWriteArrayList

class Content(val displayName: String) : UserDataHolderBase()

class ContentManager {
  val contents = CopyOnWriteArrayList<Content>()

  fun addContent(content: Content) { contents += content }
  fun removeContent(content: Content) { contents -= content }
  fun findContent(displayName: String): Content? = contents.firstOrNull { it.displayName == displayName }
}
