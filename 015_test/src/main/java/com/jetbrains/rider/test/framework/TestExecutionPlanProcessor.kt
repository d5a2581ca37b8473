/*
 * Builds a TestExecutionPlan for a class or a test method. Environments and mutes from
 * annotations, plus those registered at run time, are merged. The merged environment is checked
 * against the current platform and environment type to give skip reasons. Mutes are filtered by
 * platform, registry values and ignore settings to give mute reasons. Run-time entries are keyed
 * by Java method and kept for the processor's lifetime.
 */
package com.jetbrains.rider.test.framework

import com.jetbrains.rider.test.annotations.KnownTestAnnotations
import com.jetbrains.rider.test.annotations.Mute
import com.jetbrains.rider.test.annotations.Mutes
import com.jetbrains.rider.test.annotations.TestEnvironment
import com.jetbrains.rider.test.annotations.toKeyValue
import com.jetbrains.rider.test.enums.PlatformType
import com.jetbrains.rider.test.environment.TestEnvironmentInstance
import com.jetbrains.rider.test.framework.processor.model.TestExecutionPlan
import java.lang.reflect.Method
import kotlin.reflect.KFunction
import kotlin.reflect.jvm.javaMethod

/**
 * Decides from the TestEnvironment and Mute annotations (plus those added at run time) whether a
 * class or test is skipped on this machine or muted.
 */
class TestExecutionPlanProcessor {
  private val addedMutes = mutableMapOf<Method, MutableList<Mute>>()
  /**
   * Holds one run-time environment per method, so a second call replaces the first, whereas added
   * mutes accumulate.
   */
  private val setEnvironments = mutableMapOf<Method, TestEnvironment>()

  fun processClass(realClass: Class<*>): TestExecutionPlan =
    plan(KnownTestAnnotations.requirements(realClass), KnownTestAnnotations.mutes(realClass))

  /**
   * The run-time environment goes first in the list passed to mergeTestEnvironments, ahead of the
   * class and method annotations.
   */
  fun processTest(method: Method, clazz: Class<*>, parameters: Array<Any> = emptyArray()): TestExecutionPlan =
    plan(listOfNotNull(setEnvironments[method]) + KnownTestAnnotations.requirements(clazz, method),
         addedMutes[method].orEmpty() + KnownTestAnnotations.mutes(clazz, method))

  fun addMute(mute: Mute, testMethod: KFunction<*>) {
    addedMutes.getOrPut(testMethod.javaMethod!!) { mutableListOf() } += mute
  }

  fun setTestEnvironment(testEnvironment: TestEnvironment, testMethod: KFunction<*>) {
    setEnvironments[testMethod.javaMethod!!] = testEnvironment
  }

  private fun plan(environments: List<TestEnvironment>, mutes: List<Annotation>): TestExecutionPlan {
    val plan = TestExecutionPlan()
    val environment = TestEnvironmentInstance.mergeTestEnvironments(environments)
    val current = PlatformType.current
    // Both checks can fail, giving two skip reasons. A skip does not stop mute reasons from being
    // added below.
    if (!PlatformType.isPlatformMatching(current, environment.platform.toList()))
      plan.addSkipReason("Test requires platform(s) ${environment.platform.joinToString()}, current is $current")
    if (!environment.environmentType.matchSystem())
      plan.addSkipReason("Test requires environment type ${environment.environmentType}")

    // A repeated @Mute arrives as one Mutes container and is flattened here. Every other entry
    // must be a Mute, or the cast throws.
    mutes.flatMap { if (it is Mutes) it.value.toList() else listOf(it as Mute) }
      .filter { mute -> mute.applies(current) && !isIgnored(mute.reason) }
      .forEach { plan.addMuteReason(it.reason) }
    return plan
  }

  /** A mute holds on its platforms, and only with every listed registry value set (as a system property). */
  private fun Mute.applies(current: PlatformType): Boolean =
    PlatformType.isPlatformMatching(current, platforms.toList()) &&
    registrySettings.all { setting -> setting.toKeyValue().let { (key, value) -> System.getProperty(key) == value } }

  /**
   * A reason is ignored when all mutes are ignored or when it contains any listed substring. For
   * example, with the list ["flaky"], the reason "flaky on agent" is dropped.
   */
  private fun isIgnored(reason: String): Boolean =
    TestFrameworkSettings.Mutes.isAllMutesIgnored || TestFrameworkSettings.Mutes.ignoreMutesList.any { reason.contains(it) }
}
