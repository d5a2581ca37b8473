/*
 * Build result callback that sets the shared flag to true on any result, including null.
 */
package com.jetbrains.rider.test.scriptingApi

import com.jetbrains.rider.model.BuildResult
import kotlin.jvm.internal.Ref

internal class BuildFinishedListener(private val buildFinished: Ref.BooleanRef) : (BuildResult?) -> Unit {
    override fun invoke(buildResult: BuildResult?) {
        buildFinished.element = true
    }
}
