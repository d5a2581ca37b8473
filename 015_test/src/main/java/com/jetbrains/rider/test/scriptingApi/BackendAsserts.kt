package com.jetbrains.rider.test.scriptingApi

import com.intellij.openapi.project.Project
import com.jetbrains.rider.inTests.TestHost
import com.jetbrains.rider.protocol.getProtocolHost
import com.jetbrains.rider.test.framework.frameworkLogger

/**
 * Tells the backend serving [project] to check its internal assertions while the test runs (the
 * backend reads the JET_ASSERTS_ENABLED variable the test host passes it).
 */
fun enableBackendAsserts(project: Project) {
  frameworkLogger.info("Enable backend asserts for '${project.name}'")
  TestHost.getInstance(project.getProtocolHost().session).setEnvVar("JET_ASSERTS_ENABLED", "True")
}
