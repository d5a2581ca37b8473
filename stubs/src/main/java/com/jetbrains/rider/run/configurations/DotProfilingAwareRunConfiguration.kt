// Stand-in for the product frontend's run configurations that know whether they can be profiled (host code, not fetched).
package com.jetbrains.rider.run.configurations

interface DotProfilingAwareRunConfiguration {
  fun supportsProfiling(executorId: String): Boolean
}
