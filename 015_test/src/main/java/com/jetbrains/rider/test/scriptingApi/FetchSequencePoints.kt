package com.jetbrains.rider.test.scriptingApi

import com.jetbrains.rider.debugger.DotNetDebugProcess
import com.jetbrains.rider.model.debuggerWorker.GetFilesSequencePointsArg
import com.jetbrains.rider.model.debuggerWorker.SequencePointsAndFilePair

/**
 * Retrieves sequence points from the SessionProxy based on the current position of the session.
 * It also uses the provided DotNetDebugProcess to interact with the debugger.
 *
 * @param debugProcess current dot net debug process
 * @return the list of sequence points and file pairs for the current file
 */
suspend fun DebugTestExecutionContext.fetchSequencePoints(debugProcess: DotNetDebugProcess): List<SequencePointsAndFilePair> {
    // Asks only for the session's current file; currentPosition!! throws when the session has no
    // current position. The reply is returned unchanged.
    debugProcess.sessionProxy.getFilesSequencePoints
        .startSuspending(
            GetFilesSequencePointsArg(
                session.currentPosition!!.file.path.let { listOf(it) }
            )
        ).run {
            return this
        }
}
