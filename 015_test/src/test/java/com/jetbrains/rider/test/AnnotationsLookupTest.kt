/*
 * Checks how annotations are resolved across the test method, the Tests class and its superclass
 * Base, for settings, solutions, timeout, mutes and merged environment. Also checks that
 * SdkVersionInstance equality ignores workload order.
 */
package com.jetbrains.rider.test

import com.jetbrains.rider.test.annotations.KnownTestAnnotations
import com.jetbrains.rider.test.annotations.Mute
import com.jetbrains.rider.test.annotations.RiderTestTimeout
import com.jetbrains.rider.test.annotations.Solution
import com.jetbrains.rider.test.annotations.TestEnvironment
import com.jetbrains.rider.test.annotations.TestSettings
import com.jetbrains.rider.test.enums.EnvironmentType
import com.jetbrains.rider.test.enums.PlatformType
import com.jetbrains.rider.test.enums.sdk.SdkVersion
import com.jetbrains.rider.test.enums.sdk.SdkWorkload
import com.jetbrains.rider.test.environment.TestEnvironmentInstance
import com.jetbrains.rider.test.settings.SdkVersionInstance
import com.jetbrains.rider.test.settings.TestSettingsInstance
import com.jetbrains.rider.test.timeout.TimeoutProcessor
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlin.test.Test
import kotlin.test.assertEquals

class AnnotationsLookupTest {
  @Solution("Base")
  @RiderTestTimeout(5, TimeUnit.MINUTES)
  @TestEnvironment(platform = [PlatformType.LINUX_ALL], environmentType = EnvironmentType.INTERNAL)
  @TestSettings(sdkVersion = SdkVersion.DOT_NET_8)
  open class Base

  /**
   * Overrides Base's solution and environment type, names no platform, and adds two mutes.
   */
  @Solution("Own")
  @Mute("one") @Mute("two")
  @TestEnvironment(environmentType = EnvironmentType.ALL)
  class Tests : Base() {
    /**
     * Method-level SDK and timeout, expected to win over Base's class-level DOT_NET_8 and five
     * minutes.
     */
    @TestSettings(sdkVersion = SdkVersion.DOT_NET_9, sdkWorkloads = [SdkWorkload.MAUI])
    @RiderTestTimeout(20, TimeUnit.SECONDS)
    fun test() {}
  }

  private val method = Tests::class.java.getMethod("test")

  @Test
  fun `method settings come first and the nearest solution and timeout win`() {
    @Suppress("UNCHECKED_CAST")
    val clazz = Tests::class.java as Class<Any>
    // first() is the method's annotation, so the SDK comes out as DOT_NET_9 with MAUI.
    val settings = TestSettingsInstance.getFromAnnotation(KnownTestAnnotations.testSettings(clazz, method).first())
    assertEquals(SdkVersionInstance(SdkVersion.DOT_NET_9, listOf(SdkWorkload.MAUI)), settings.sdk)
    assertEquals(listOf("Own", "Base"), KnownTestAnnotations.solutions(clazz, method).map { it.name })
    assertEquals(Duration.ofSeconds(20), TimeoutProcessor.getTestTimeout(method, clazz))
    // Two @Mute may come back as one Mutes container, so it is flattened before the reasons are
    // read, as the plan processor does.
    assertEquals(listOf("one", "two"), KnownTestAnnotations.mutes(clazz, method).flatMap { (it as? com.jetbrains.rider.test.annotations.Mutes)?.value?.toList() ?: listOf(it as Mute) }.map { it.reason })
  }

  @Test
  fun `merged environment keeps the first specific platform list and the narrowest type`() {
    // Tests gives ALL with no platform and Base gives LINUX_ALL and INTERNAL. The merge keeps
    // LINUX_ALL and the narrower INTERNAL rather than ALL.
    val merged = TestEnvironmentInstance.mergeTestEnvironments(KnownTestAnnotations.requirements(Tests::class.java, method))
    assertEquals(listOf(PlatformType.LINUX_ALL), merged.platform.toList())
    assertEquals(EnvironmentType.INTERNAL, merged.environmentType)
  }

  @Test
  fun `equal sdk instances with workloads in another order hash alike`() {
    val a = SdkVersionInstance(SdkVersion.DOT_NET_8, listOf(SdkWorkload.MAUI, SdkWorkload.ASPIRE))
    val b = SdkVersionInstance(SdkVersion.DOT_NET_8, listOf(SdkWorkload.ASPIRE, SdkWorkload.MAUI))
    assertEquals(a, b)
    // A set of both holds one element, so hashCode must agree with equals whatever the workload
    // order.
    assertEquals(1, setOf(a, b).size)
  }
}
