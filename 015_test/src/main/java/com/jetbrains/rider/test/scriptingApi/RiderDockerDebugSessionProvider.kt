/*
 * Hands a test the first debug session started in the project after this object is built. The
 * constructor listens for debugger process starts and stores the first session in a deferred.
 * getDebugSession then pumps messages until that deferred is filled or three minutes pass, and
 * fails if it is still empty.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.XDebuggerManagerListener
import com.jetbrains.rdclient.util.idea.pumpMessages
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlin.time.toJavaDuration
import kotlinx.coroutines.CompletableDeferred

class RiderDockerDebugSessionProvider(project: Project) : IRiderDebugCustomDebugSessionProvider {
    private val debugSession: CompletableDeferred<XDebugSession> = CompletableDeferred()

    init {
        val lifetime: Disposable = project
        // The subscription is tied to the project and is disconnected once the first session
        // arrives, or when the project is disposed.
        val connect = project.messageBus.connect(lifetime)
        connect.subscribe(XDebuggerManager.TOPIC, object : XDebuggerManagerListener {
            override fun processStarted(debugProcess: XDebugProcess) {
                // This guard keeps only the first started process, so any later start event is
                // ignored.
                if (!debugSession.isCompleted) {
                    debugSession.complete(debugProcess.session)
                    connect.disconnect()
                }
            }
        })
    }

    override fun getDebugSession(): XDebugSession {
        pumpMessages(3.toDuration(DurationUnit.MINUTES).toJavaDuration()) { debugSession.isCompleted }
        // Waiting can end by timeout as well as by completion, so this throws
        // IllegalStateException when no session arrived.
        check(debugSession.isCompleted) { "Can't get debug session within specified timeout" }
        // getCompleted does not suspend, and it works here only because the check above ensures
        // completion.
        return debugSession.getCompleted()
    }
}
