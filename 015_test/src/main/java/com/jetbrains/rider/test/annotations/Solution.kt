/*
 * Declares the runtime-retained Solution annotation for a test function or class. Only name is
 * required, and saveOnFailure defaults to true.
 */
package com.jetbrains.rider.test.annotations

import kotlin.annotation.AnnotationTarget
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlin.annotation.Target

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Solution(
  val name: String,
  val slnName: String = "",
  val saveOnFailure: Boolean = true
)
