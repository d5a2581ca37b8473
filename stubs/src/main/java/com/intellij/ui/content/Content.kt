// Stand-in for the IDE platform's tool-window tabs (host code, not fetched): a tab with its user data, and
// the list of a tool window's tabs (the first added is selected); listeners hear tabs added and removed.
package com.intellij.ui.content

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.util.ui.ComponentWithEmptyText
import com.intellij.util.ui.StatusText
import java.awt.BorderLayout
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent
import javax.swing.JPanel

class Content(val displayName: String) : UserDataHolderBase()

interface ContentManagerListener {
  fun contentAdded(content: Content) {}
  fun contentRemoved(content: Content) {}
}

open class ContentManager : Disposable {
  val contents = CopyOnWriteArrayList<Content>()
  private val listeners = CopyOnWriteArrayList<ContentManagerListener>()

  /** The tabs' panel; it shows [emptyText] while there is no tab. */
  open val component: JComponent = object : JPanel(BorderLayout()), ComponentWithEmptyText {
    private val text = StatusText()
    override fun getEmptyText() = text
  }
  val emptyText: StatusText get() = (component as ComponentWithEmptyText).emptyText

  var selectedContent: Content? = null
    private set

  fun addContent(content: Content) {
    contents += content
    if (selectedContent == null) selectedContent = content
    listeners.forEach { it.contentAdded(content) }
  }

  fun removeContent(content: Content) {
    contents -= content
    if (selectedContent == content) selectedContent = contents.firstOrNull()
    listeners.forEach { it.contentRemoved(content) }
  }

  fun findContent(displayName: String): Content? = contents.firstOrNull { it.displayName == displayName }

  fun addContentManagerListener(listener: ContentManagerListener) { listeners += listener }

  override fun dispose() {
    contents.toList().forEach(::removeContent)
    listeners.clear()
  }
}
