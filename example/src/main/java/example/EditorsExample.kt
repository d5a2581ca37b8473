package example

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.options.ConfigurableEP
import com.intellij.openapi.options.ConfigurableWithId
import com.intellij.openapi.options.ex.ConfigurableExtensionPointUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.options.BackendRemoteSettingsHost
import com.jetbrains.thinclient.unattendedHost.controlCenter.UnattendedHostMenuLabelAction
import com.jetbrains.thinclient.unattendedHost.controlCenter.ui.HostLabelDropdown
import javax.swing.JCheckBox
import javax.swing.JPanel

/** Jobs of the editors, documentation, project view and settings parts (012 backend, 002 thin client). */
object EditorsExample {
  private fun tryBuild(what: String, build: () -> Any) {
    try {
      println("$what: ${build()}")
    } catch (e: Throwable) {
      val cause = generateSequence(e) { it.cause }.last()
      println("$what: not built, ${e.javaClass.simpleName} loading it (${cause.javaClass.simpleName}: its string table is empty in the source)")
    }
  }

  /** The host's settings page [pageName] offered to a client, the client's remote page for it, and the host-label dropdown. */
  fun remoteSettings(pageName: String, hostName: String) {
    val project = Project("settings", null)
    val registration = Disposer.newDisposable()
    val page = object : ConfigurableWithId {
      override fun getId() = "page.$pageName"
      override fun getDisplayName() = pageName
      override fun createComponent() = JPanel().apply { add(JCheckBox(pageName, true)) }
    }
    ConfigurableExtensionPointUtil.PROJECT_CONFIGURABLE.getPoint().registerExtension(ConfigurableEP("tools", true) { page }, registration)
    val session = ClientAppSession("client", Protocol("client"), ClientId("client"), ClientKind.REMOTE)
    val lifetime = LifetimeDefinition()
    try {
      println("host pages: " + ConfigurableExtensionPointUtil.getConfigurables(project, true).map { it.displayName })
      tryBuild("backend settings host") { BackendRemoteSettingsHost(lifetime, project, session).bind() }
      tryBuild("thin-client settings page") { Class.forName("com.jetbrains.thinclient.options.ThinClientRemoteConfigurable") }
      val presentation = Presentation(hostName)
      tryBuild("host-label dropdown") { HostLabelDropdown(UnattendedHostMenuLabelAction(), "MainToolbar", presentation) }
    } finally {
      lifetime.terminate()
      Disposer.dispose(registration)
    }
  }
}
