/*
 * Passes the TestRiderActions write-lock-before-handshake id to the RiderAnAction base
 * constructor.
 */
package com.jetbrains.rider.test.actions

import com.jetbrains.rider.actions.base.RiderAnAction

class TestActionWithAcquiringWriteLockBeforeHandshake : RiderAnAction(
    TestRiderActions.TEST_ACTION_WITH_ACQUIRING_WRITE_LOCK_BEFORE_HANDSHAKE
)
