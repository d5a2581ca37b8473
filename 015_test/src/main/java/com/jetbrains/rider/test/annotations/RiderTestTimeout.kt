/*
 * Declares a runtime-retained timeout for a test function or class, given as an amount plus its
 * TimeUnit, for example timeout = 5 with unit = TimeUnit.MINUTES.
 */
package com.jetbrains.rider.test.annotations

import java.util.concurrent.TimeUnit

import kotlin.annotation.AnnotationTarget
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlin.annotation.Target

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class RiderTestTimeout(val timeout: Long, val unit: TimeUnit)
