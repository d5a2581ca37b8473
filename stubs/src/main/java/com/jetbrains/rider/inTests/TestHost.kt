// Stand-in for the product's in-test backend host (host code, not fetched): readiness and the environment
// variables a test sets for the backend.
package com.jetbrains.rider.inTests

import com.intellij.openapi.client.ClientAppSession
import java.util.concurrent.ConcurrentHashMap

class TestHost {
  @Volatile var isReady: Boolean = false
  val envVars = ConcurrentHashMap<String, String>()

  fun setEnvVar(key: String, value: String) {
    envVars[key] = value
  }

  /** Requests the test asked the backend to finish, with the reason given. */
  val requests = java.util.concurrent.CopyOnWriteArrayList<String>()

  fun flushQueueFromTests(reason: String) { requests += "flushQueue: $reason" }

  fun backendWaitForCaches(reason: String) { requests += "waitForCaches: $reason" }

  fun waitForWebFormsAvailabilityCache() { requests += "waitForWebFormsAvailabilityCache" }

  fun commitPsiFile(textControlId: Any) { requests += "commitPsiFile: $textControlId" }

  /** Whether the backend collected all bulb (Alt+Enter) items of the last request, and why not; set by the backend. */
  @Volatile var bulbItemsDiagnosticInformation: Pair<Boolean, String> = true to ""

  companion object {
    @JvmStatic
    fun getInstance(session: ClientAppSession): TestHost = session.getService(TestHost::class.java)
  }
}

/** Playback tests are not run on the stand-in host. */
val applicationIsSimplePlayBackTestMode: Boolean get() = System.getProperty("idea.playback.test.mode") == "true"
