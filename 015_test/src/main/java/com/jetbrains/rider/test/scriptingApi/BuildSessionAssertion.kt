/*
 * Holds the outcome of one build: the target that was built, its result and the captured output
 * text.
 */
package com.jetbrains.rider.test.scriptingApi

import com.jetbrains.rider.model.BuildResult
import com.jetbrains.rider.model.BuildTargetBase

data class BuildSessionAssertion(val target: BuildTargetBase,
                                 val result: BuildResult,
                                 val output: String)
