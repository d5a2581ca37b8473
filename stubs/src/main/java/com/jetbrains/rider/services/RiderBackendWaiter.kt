// Stand-in for the product frontend's backend waiters (host code, not fetched): a sync impulse is a marker
// queued on the protocol's dispatcher; the wait ends when the dispatcher has run everything before it.
package com.jetbrains.rider.services

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.platform.util.TimeoutTracker
import com.jetbrains.rider.model.SyncImpulseArgs
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.protocol.IProtocolHost
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

object RiderBackendWaiter {
  suspend fun waitBackendSuspending(host: IProtocolHost, args: SyncImpulseArgs?, log: (String) -> Unit) =
    waitBackendSuspending(host.protocol, args, log)

  suspend fun waitBackendSuspending(session: ClientAppSession, args: SyncImpulseArgs?, log: (String) -> Unit) =
    waitBackendSuspending(session.protocol, args, log)

  suspend fun waitBackendSuspending(protocol: IProtocol, args: SyncImpulseArgs?, log: (String) -> Unit) {
    log("sync impulse to ${protocol.name} (${args ?: SyncImpulseArgs()})")
    suspendCancellableCoroutine { continuation -> protocol.scheduler.queue { continuation.resume(Unit) } }
    log("sync impulse to ${protocol.name} returned")
  }
}

object RiderProjectModelWaiter {
  /** Waits until the backend says the solution is loaded. */
  suspend fun waitForProjectModelReadySuspending(project: Project, timeoutTracker: TimeoutTracker, log: (String) -> Unit) {
    while (project.solution.isLoaded.value != true) {
      timeoutTracker.throwIfExpired { "project model of ${project.name} is not ready" }
      delay(10)
    }
    log("project model of ${project.name} is ready")
  }

  suspend fun waitForWorkspaceModelReadySuspending(project: Project, timeoutTracker: TimeoutTracker, log: (String) -> Unit) {
    waitForProjectModelReadySuspending(project, timeoutTracker, log)
    log("workspace model of ${project.name} is ready")
  }
}
