/*
 * Attaches a listener to a build session's result, setting the shared flag when the result
 * arrives; null arguments throw.
 */
package com.jetbrains.rider.test.scriptingApi

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.BuildSession
import kotlin.jvm.internal.Ref

internal class BuildSessionAdvisor(private val buildFinished: Ref.BooleanRef) : (Lifetime?, BuildSession?) -> Unit {
    override fun invoke(lt: Lifetime?, s: BuildSession?) {
        s!!.result.advise(lt!!, BuildFinishedListener(buildFinished))
    }
}
