package com.jetbrains.rdserver.jba

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.intellij.ui.JBAccountInfoService
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.ide.model.RdJbaAuthData
import com.jetbrains.rd.ide.model.RdJbaUser
import com.jetbrains.rd.ide.model.jbaInfoModel
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class BackendJbaInfoModelHostTest {
  @Test
  fun followsTheClientsSignInAndCarriesItsAccountServicesAnswers() = runBlocking {
    val session = ClientAppSession("client", Protocol("client"), ClientId("client"), ClientKind.REMOTE)
    val host = BackendJbaInfoModelHost.getInstance(session)
    assertNull(host.userData.value)
    session.protocol.jbaInfoModel.jbaAuthData.value = RdJbaAuthData(RdJbaUser("7", "ann", null), "t")
    assertEquals(JBAccountInfoService.JBAData("7", "ann", null), host.userData.value)
    assertEquals("t", host.idToken.value)
    assertTrue(host.performLogin(JBAccountInfoService.LoginMode.AUTO, null) is JBAccountInfoService.LoginResult.LoginFailed)
    assertTrue(host.issueTrialLicense("P", emptyList()) is JBAccountInfoService.LicenseListResult.RequestFailed)
  }
}
