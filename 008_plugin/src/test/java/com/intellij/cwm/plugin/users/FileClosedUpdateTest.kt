package com.intellij.cwm.plugin.users

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.plugin.statistics.CwmHostBalloonIdsHolder
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.project.ex.ProjectManagerEx
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.ide.model.cwmActiveClientsModel
import com.jetbrains.rdserver.core.protocolModel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class FileClosedUpdateTest {
  @Test
  fun removesTheClosedClientFromTheModelsOfRemoteSessionsOnly() {
    val manager = ProjectManagerEx.getInstanceEx()
    val project = manager.openProject("shared", System.getProperty("java.io.tmpdir"))
    val remote = ClientAppSession("guest-1", Protocol("guest-1"), ClientId("guest-1"), ClientKind.REMOTE)
    val guest = ClientAppSession("guest-2", Protocol("guest-2"), ClientId("guest-2"), ClientKind.GUEST)
    fun activeClients(session: ClientAppSession) =
      session.projectSessions.single { it.project == project }.protocolModel.cwmActiveClientsModel.activeClients
    try {
      listOf(remote, guest).forEach {
        ClientSessionsManager.addConnectedSession(it)
        activeClients(it)["guest-1"] = "Main.kt"
      }
      FileClosedUpdate(ClientId("guest-1")).run()
      assertEquals(emptySet<String>(), activeClients(remote).keys)
      assertEquals(setOf("guest-1"), activeClients(guest).keys)
    } finally {
      listOf(remote, guest).forEach(ClientSessionsManager::removeConnectedSession)
      manager.closeAndDispose(project)
    }
  }

  @Test
  fun theHostTellsEachOfItsBalloonIds() {
    assertEquals(4, CwmHostBalloonIdsHolder().getBalloonIds().toSet().size)
  }
}
