package example

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.Content
import com.jetbrains.ide.model.uiautomation.BeToolWindow
import com.jetbrains.ide.model.uiautomation.BeToolWindowPosition
import com.jetbrains.rd.ui.bedsl.dsl.BeLabel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rdserver.toolWindow.BackendServerToolWindowManager

object ToolWindowExample {
  /** A client's copy of the host's tool window [id] whose factory makes one tab per name in [tabs]: shown,
   *  activated and hidden for the client (its model state), while the host's own tool window stays as it is. */
  fun toolWindow(client: String, id: String, tabs: List<String>) {
    val project = Project("tool-windows", null)
    val manager = BackendServerToolWindowManager(project)
    project.registerService(ToolWindowManager::class.java, manager) // plugin.xml: the project's tool-window manager
    val host = manager.registerToolWindow(id)
    val session = ClientProjectSession(project, ClientId(client))
    val model = BeToolWindow(BeToolWindowPosition.Bottom, BeLabel(Property(id)))
    model.state.advise(Lifetime.Eternal) { println("client $client sees $id: $it") }
    val factory = object : ToolWindowFactory {
      override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
        println("content made for ${ClientId.current.value}")
        tabs.forEach { toolWindow.contentManager.addContent(Content(it)) }
      }
    }
    val lifetime = LifetimeDefinition()
    val window = manager.createToolWindow(id, session, model, factory, lifetime)
    println("stripe title ${window.stripeTitle}, anchor ${window.anchor}, available ${window.isAvailable}, tabs made: ${window.contentManagerIfCreated != null}")
    window.activate(null, true, true)
    println("active ${window.isActive}, title ${window.title}, tabs ${window.contentManager.contents.map { it.displayName }}")
    println("for $client the manager gives ${ClientId.withClientId(session.clientId) { manager.getToolWindow(id) }?.javaClass?.simpleName}, for the host ${manager.getToolWindow(id)?.javaClass?.simpleName}")
    println("host's own $id visible ${host.isVisible}, stripe button ${window.isShowStripeButton}")
    window.hide(null)
    println("visible after hide ${window.isVisible}, active ${window.isActive}")
    lifetime.terminate()
    println("client gone: disposed ${window.isDisposed}, the manager gives ${ClientId.withClientId(session.clientId) { manager.getToolWindow(id) }?.javaClass?.simpleName}")
  }
}
