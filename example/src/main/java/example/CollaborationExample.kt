package example

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.jitsi.JitsiUrlProviderImpl
import com.intellij.cwm.plugin.users.FileClosedUpdate
import com.intellij.internal.statistic.collectors.fus.ui.BalloonIdsHolder
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.project.ex.ProjectManagerEx
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.ide.model.cwmActiveClientsModel
import com.jetbrains.rdserver.core.protocolModel
import com.jetbrains.thinclient.settings.ThinClientSettings

/** The call-URL provider that 005's plugin.xml registers, reading the settings service. */
fun runCollaboration(args: List<String>) {
  val provider = JitsiUrlProviderImpl()
  println("call url before: ${provider.getJitsiUrl()}")
  ThinClientSettings.getInstance().setJitsiUrl(args.getOrNull(1))
  println("call url after setting: ${provider.getJitsiUrl()}")
}

/**
 * The host's side of a shared session: each guest named is a connected remote client whose project model lists
 * every guest's active file; the host queues a file-closed update for the first guest and runs it.
 */
fun runFileClosed(guests: List<String>) {
  val project = ProjectManagerEx.getInstanceEx().openProject("shared", System.getProperty("java.io.tmpdir"))
  val sessions = guests.map { ClientAppSession(it, Protocol(it), ClientId(it), ClientKind.REMOTE) }
  sessions.forEach(ClientSessionsManager::addConnectedSession)
  fun activeClients(session: ClientAppSession) =
    session.projectSessions.single { it.project == project }.protocolModel.cwmActiveClientsModel.activeClients
  for (session in sessions) guests.forEach { activeClients(session)[it] = "$it.kt" }
  println("active before: ${sessions.joinToString { "${it.name} sees ${activeClients(it).keys}" }}")
  val update = FileClosedUpdate(ClientId(guests.first()))
  println("a second update for ${guests.first()} merges with the first: ${update == FileClosedUpdate(ClientId(guests.first()))}")
  update.run()
  println("active after: ${sessions.joinToString { "${it.name} sees ${activeClients(it).keys}" }}")
}

/** The balloon ids holder that 008's plugin.xml registers, made by its class name as the host makes it. */
fun runBalloonIds() {
  val holder = Class.forName("com.intellij.cwm.plugin.statistics.CwmHostBalloonIdsHolder").getDeclaredConstructor()
    .apply { isAccessible = true }.newInstance() as BalloonIdsHolder
  println("host balloon ids: ${holder.getBalloonIds().joinToString()}")
}
