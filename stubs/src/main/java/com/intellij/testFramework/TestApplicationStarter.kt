// Stand-in for the IDE test framework's application start-up (host code, not fetched): makes the test
// application in unit-test mode and starts the stand-in backend: one in-process protocol host whose shell
// and test host report ready once the frontend pumps its protocol.
package com.intellij.testFramework

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ex.ApplicationEx
import com.jetbrains.rider.inTests.TestHost
import com.jetbrains.rider.protocol.InProcessProtocolHost
import com.jetbrains.rider.protocol.ProtocolManager
import com.jetbrains.rider.protocol.components.ShellHost
import com.jetbrains.rider.protocol.protocolManager

internal object TestApplicationStarter {
  @JvmStatic
  fun start() {
    val app = (ApplicationManager.getApplicationIfCreated() as? ApplicationEx) ?: ApplicationEx().also(ApplicationManager::setApplication)
    app.isUnitTestMode = true
    if (!ProtocolManager.isResharperBackendDisabled()) {
      val host = InProcessProtocolHost("backend-1")
      host.protocol.scheduler.queue {
        ShellHost.getInstance(host.session).isReady.value = true
        TestHost.getInstance(host.session).isReady = true
      }
      app.protocolManager.protocolHosts.add(host)
    }
  }
}
