/*
 * Passes the TestRiderActions fast-update id to the RiderAnAction base constructor.
 */
package com.jetbrains.rider.test.actions

import com.jetbrains.rider.actions.base.RiderAnAction

class TestActionWithFastUpdate : RiderAnAction(
    TestRiderActions.TEST_ACTION_WITH_FAST_UPDATE
)
