/*
 * Bridges a build-result callback into a suspended coroutine, logging the full result before
 * resuming.
 */
package com.jetbrains.rider.test.facades.build

import com.jetbrains.rider.model.BuildResult
import com.jetbrains.rider.model.BuildResultKind
import com.jetbrains.rider.test.framework.frameworkLogger
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class BuildResultReceiver(private val continuation: CancellableContinuation<BuildResultKind>) : (BuildResult) -> Unit {
    override fun invoke(buildResult: BuildResult) {
        frameworkLogger.info("Receive build result $buildResult")
        // Only the kind reaches the coroutine, and each receiver should be invoked once, since a
        // continuation can resume only once.
        continuation.resume(buildResult.kind)
    }
}
