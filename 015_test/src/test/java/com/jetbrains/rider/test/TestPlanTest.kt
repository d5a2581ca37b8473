/*
 * Runs IntegrationTestProcessor on methods of the nested Planned class and checks the execution
 * plan it builds. Mute and environment annotations set shouldMute and shouldSkip by platform.
 * Processing one method twice gives a numbered log folder. A catalogue entry keeps its archive
 * settings.
 */
package com.jetbrains.rider.test

import com.jetbrains.rider.test.annotations.Mute
import com.jetbrains.rider.test.annotations.TestEnvironment
import com.jetbrains.rider.test.enums.PlatformType
import com.jetbrains.rider.test.framework.processor.IntegrationTestProcessor
import com.jetbrains.rider.test.suplementary.ExternalSolutions
import com.jetbrains.rider.test.suplementary.TestSolutionFromRepo
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class TestPlanTest {
  class Planned {
    @Mute("broken everywhere") fun muted() {}
    /**
     * Muted only on the two listed ARM64 platforms; the test expects the plan not to mute it on
     * the current one.
     */
    @Mute("only elsewhere", platforms = [PlatformType.WINDOWS_ARM64, PlatformType.MAC_OS_ARM64]) fun mutedElsewhere() {}
    /**
     * Restricted to Windows ARM64, so the test expects the plan to skip it on the current
     * platform.
     */
    @TestEnvironment(platform = [PlatformType.WINDOWS_ARM64]) fun otherPlatform() {}
  }

  /**
   * processTestMethod is handed a Class<Any>, hence the unchecked cast.
   */
  @Suppress("UNCHECKED_CAST")
  private val clazz = Planned::class.java as Class<Any>
  private fun plan(name: String) = IntegrationTestProcessor().processTestMethod(clazz.getMethod(name), clazz, emptyArray()).executionPlan

  @Test
  fun `mutes apply on their platforms and environments skip elsewhere`() {
    assertTrue(plan("muted").shouldMute)
    assertFalse(plan("mutedElsewhere").shouldMute)
    assertTrue(plan("otherPlatform").shouldSkip)
  }

  @Test
  fun `a repeated invocation gets its own log folder`() {
    val processor = IntegrationTestProcessor()
    val first = processor.processTestMethod(clazz.getMethod("muted"), clazz, emptyArray()).logDirectory
    val second = processor.processTestMethod(clazz.getMethod("muted"), clazz, emptyArray()).logDirectory
    // The processor counts repeated processing of one method, so the second call gets the first
    // folder's name with -1 appended.
    assertEquals(first.name + "-1", second.name)
  }

  @Test
  fun `catalogue entries keep their archive layout`() {
    val orchard = ExternalSolutions.OrchardPerforator.get() as TestSolutionFromRepo
    assertEquals("OrchardTestData", orchard.name)
    // The entry resolves to a repository archive named OrchardTestData whose top folder is kept on
    // extraction.
    assertFalse(orchard.skipTopFolder)
  }
}
