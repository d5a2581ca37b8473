/*
 * Polling condition that returns the current value of a shared build-finished flag.
 */
package com.jetbrains.rider.test.scriptingApi

import kotlin.jvm.internal.Ref

internal class BuildFinishedCondition(private val buildFinished: Ref.BooleanRef) : () -> Boolean {
    override fun invoke(): Boolean {
        return buildFinished.element
    }
}
