/*
 * Suspends until the unit test session's ready flag next becomes true, then returns that value.
 */
package com.jetbrains.rider.test.scriptingApi

import com.jetbrains.rd.framework.util.nextTrueValue
import com.jetbrains.rider.unitTesting.trees.RiderUnitTestTreeSessionDescriptor

suspend fun waitForAnySessionReady(session: RiderUnitTestTreeSessionDescriptor): Boolean {
    return session.rdSession.isReady.nextTrueValue()
}
