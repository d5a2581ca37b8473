/*
 * Declares which platforms and environment type a test function or class is for. With no arguments
 * it covers PlatformType.ALL and EnvironmentType.ALL, and runtime retention lets it be read by
 * reflection.
 */
package com.jetbrains.rider.test.annotations

import com.jetbrains.rider.test.enums.EnvironmentType
import com.jetbrains.rider.test.enums.PlatformType

import kotlin.annotation.AnnotationTarget
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlin.annotation.Target

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class TestEnvironment(
  val platform: Array<PlatformType> = [PlatformType.ALL],
  val environmentType: EnvironmentType = EnvironmentType.ALL
)
