/*
 * Contract for any object that exposes an XDebugSession.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.xdebugger.XDebugSession

interface IRiderDebugCustomDebugSessionProvider {
  val debugSession: XDebugSession
}
