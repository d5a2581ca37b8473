package com.jetbrains.thinclient.startup

import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.codeWithMe.statistics.CodeWithMeLifecycleUsagesCollector
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals

class ThinClientStartupTest {
  @Test
  fun `the opened project goes to the stats collector`() {
    runBlocking { ThinClientStartup().execute(Project("remote-app", null)) }
    assertEquals(listOf("remote-app"), CodeWithMeLifecycleUsagesCollector.events.last().values)
  }
}
