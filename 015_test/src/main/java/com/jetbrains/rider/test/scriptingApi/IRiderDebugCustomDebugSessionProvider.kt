/*
 * Abstracts how a Rider debugger test obtains the debug session it drives.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.xdebugger.XDebugSession

/**
 * Implementers supply the XDebugSession.
 */
interface IRiderDebugCustomDebugSessionProvider {
  fun getDebugSession(): XDebugSession
}
