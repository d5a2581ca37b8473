// Stand-in for the IDE test framework's application starter (host code, not fetched): makes the test
// application once, in unit-test mode, and starts the stand-in backend: one in-process protocol host whose
// shell and test host report ready once its dispatcher has run the start-up queue.
package com.intellij.testFramework

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ex.ApplicationEx
import com.jetbrains.rider.inTests.TestHost
import com.jetbrains.rider.protocol.InProcessProtocolHost
import com.jetbrains.rider.protocol.components.ShellHost
import com.jetbrains.rider.protocol.protocolManager

class TestApplicationManager private constructor() {
  @Volatile var dataProvider: Any? = null
    private set

  fun setDataProvider(provider: Any?) {
    dataProvider = provider
  }

  companion object {
    @Volatile private var instance: TestApplicationManager? = null

    @JvmStatic
    fun getInstanceIfCreated(): TestApplicationManager? = instance

    @JvmStatic
    fun getInstance(): TestApplicationManager = instance ?: synchronized(this) {
      instance ?: TestApplicationManager().also {
        val app = (ApplicationManager.getApplicationIfCreated() as? ApplicationEx) ?: ApplicationEx().also(ApplicationManager::setApplication)
        app.isUnitTestMode = true
        if (System.getProperty("rider.backend.disabled") != "true") {
          val host = InProcessProtocolHost("backend-1")
          // the backend side comes up when the frontend pumps the protocol
          host.protocol.scheduler.queue {
            ShellHost.getInstance(host.session).isReady.value = true
            TestHost.getInstance(host.session).isReady = true
          }
          app.protocolManager.protocolHosts.add(host)
        }
        instance = it
      }
    }
  }
}
