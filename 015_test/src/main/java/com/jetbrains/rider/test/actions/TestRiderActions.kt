/*
 * Holds the id strings that the test action classes pass to RiderAnAction, and each value equals
 * the simple name of its class. Being const val, they can also be used inside annotations.
 */
package com.jetbrains.rider.test.actions

object TestRiderActions {
    const val TEST_ACTION_WITH_FAST_UPDATE = "TestActionWithFastUpdate"
    const val TEST_ACTION_WITH_SLOW_UPDATE = "TestActionWithSlowUpdate"
    const val TEST_ACTION_WITH_MAIN_THREAD_UPDATE = "TestActionWithMainThreadUpdate"
    const val TEST_ACTION_WITH_REQUIREMENT_INTERRUPTING = "TestActionWithRequirementInterrupting"
    const val TEST_ACTION_WITH_ACQUIRING_WRITE_LOCK_BEFORE_HANDSHAKE = "TestActionWithAcquiringWriteLockBeforeHandshake"
}
