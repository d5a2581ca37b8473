package com.jetbrains.rdserver.ui.popup

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.intellij.util.Consumer
import com.jetbrains.rd.framework.Protocol
import javax.swing.JList
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse

class BackendBePopupChooserBuilderTest {
  @Test
  fun `chooser popup carries the title and runs the callback with the client's choice`() {
    val session = ClientAppSession("client", Protocol("client"), ClientId("client"), ClientKind.REMOTE)
    val chosen = mutableListOf<String>()
    val builder = BackendBePopupChooserBuilder(session, JList(arrayOf("a", "b", "c")))
    builder.setTitle("Pick")
    builder.setItemChosenCallback(Consumer { chosen.add(it) })
    val popup = builder.createPopup() as BackendBeAbstractPopup
    popup.showInFocusCenter()
    assertEquals("Pick", popup.settings["title"])
    popup.choose(listOf(2))
    assertEquals(listOf("c"), chosen)
    assertFalse(popup.isVisible)
  }
}
