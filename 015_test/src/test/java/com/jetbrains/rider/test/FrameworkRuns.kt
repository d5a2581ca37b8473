package com.jetbrains.rider.test

import org.testng.TestListenerAdapter
import org.testng.TestNG
import java.io.File

/** The framework's folders under [root]: the backend install, logs, this run's own system folder (per-test logs, apart from other runs on the machine) and config. */
internal fun useFrameworkFolders(root: File) {
  root.resolve("lib/ReSharperHost").mkdirs()
  System.setProperty("idea.lib.path", root.resolve("lib").path)
  System.setProperty("idea.log.path", root.resolve("log").path)
  System.setProperty("idea.system.path", root.resolve("system").path)
  System.setProperty("idea.config.path", root.resolve("build/config").path)
}

/** Runs [testClass] with TestNG and no reporters; what each test and configuration method came to. */
internal fun runTestNg(testClass: Class<*>): TestListenerAdapter = TestListenerAdapter().also { listener ->
  TestNG().apply { setTestClasses(arrayOf(testClass)); setUseDefaultListeners(false); addListener(listener); run() }
}

/** Each test method's name and status. */
internal val TestListenerAdapter.statuses: Map<String, Int>
  get() = (passedTests + failedTests + skippedTests).associate { it.name to it.status }

/** The failures, for an assertion message. */
internal val TestListenerAdapter.failures: String
  get() = (failedTests + configurationFailures).joinToString { "${it.name}: ${it.throwable}" }
