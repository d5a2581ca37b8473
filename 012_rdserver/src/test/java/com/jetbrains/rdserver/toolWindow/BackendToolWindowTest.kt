package com.jetbrains.rdserver.toolWindow

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.Content
import com.jetbrains.ide.model.uiautomation.BeToolWindow
import com.jetbrains.ide.model.uiautomation.BeToolWindowPosition
import com.jetbrains.ide.model.uiautomation.BeToolWindowState
import com.jetbrains.rd.ui.bedsl.dsl.BeLabel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.Property
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class BackendToolWindowTest {
  @Test
  fun `a client's tool window is activated and hidden through its model, the host's stays, the client's end removes it`() {
    val project = Project("tw", null)
    val manager = BackendServerToolWindowManager(project).also { project.registerService(ToolWindowManager::class.java, it) }
    val host = manager.registerToolWindow("Build")
    val session = ClientProjectSession(project, ClientId("c1"))
    val model = BeToolWindow(BeToolWindowPosition.Left, BeLabel(Property("Build")))
    val factory = object : ToolWindowFactory {
      override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) = toolWindow.contentManager.addContent(Content("log"))
    }
    val lifetime = LifetimeDefinition()
    val window = manager.createToolWindow("Build", session, model, factory, lifetime)

    window.activate(null, true, true)
    assertEquals(BeToolWindowState.Active, model.state.valueOrNull)
    assertEquals("log", window.title)
    assertTrue(window.isActive)
    assertFalse(host.isVisible)
    window.hide(null)
    assertEquals(BeToolWindowState.Hidden, model.state.valueOrNull)
    lifetime.terminate()
    assertTrue(window.isDisposed)
    assertSame(host, ClientId.withClientId(session.clientId) { manager.getToolWindow("Build") })
  }
}
