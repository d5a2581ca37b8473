// Stand-in for the product frontend's base action (host code, not fetched): an action known by its id,
// whose update/perform would be routed to the backend action of the same id.
package com.jetbrains.rider.actions.base

import com.intellij.openapi.actionSystem.AnAction

open class RiderAnAction(val backendActionId: String) : AnAction(backendActionId)
