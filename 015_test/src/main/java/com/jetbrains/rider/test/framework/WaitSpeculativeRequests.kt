package com.jetbrains.rider.test.framework

import com.jetbrains.rider.test.waitForPatchEngine

/** Waits until the frontend's speculative (patch engine) edits reached the backend, then flushes the protocol queues. */
fun waitSpeculativeRequestsAndBackend() {
  waitForPatchEngine("waitSpeculativeRequestsAndBackend")
  flushQueues()
}
