/*
 * Suspends until a unit test session has launched at least the expected number of times. It then
 * asserts that the count matches exactly and waits until the session state is idle.
 */
package com.jetbrains.rider.test.scriptingApi

import com.jetbrains.rd.framework.util.nextValue
import com.jetbrains.rd.util.reactive.valueOrThrow
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.unitTesting.trees.RiderUnitTestTreeSessionDescriptor

suspend fun RiderUnitTestScriptingFacade.waitForSessionResults(session: RiderUnitTestTreeSessionDescriptor, expectedLaunchCount: Int) {
    session.rdSession.launchCount.nextValue(lifetime) { it >= expectedLaunchCount }
    val actualLaunchCount = session.rdSession.launchCount.valueOrThrow
    // Overshooting, for example 3 launches against an expected 2, passes the wait but fails this
    // assertion.
    assert(actualLaunchCount == expectedLaunchCount) { "Session launch count = ${session.rdSession.launchCount.valueOrThrow}; expected $expectedLaunchCount" }
    frameworkLogger.info("waitForSessionResults: wait for isIdle state")
    session.rdSession.state.nextValue(lifetime) { it.isIdle }
    frameworkLogger.info("waitForSessionResults: isIdle == true")
}
