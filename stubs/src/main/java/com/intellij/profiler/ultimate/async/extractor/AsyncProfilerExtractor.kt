// Stand-in for the IDE's async-profiler locator (host code, not fetched): the native agent named by the
// system property async.profiler.agent; without it no profiler is available. The stand-in host does not
// load native agents, so commands to a named agent fail with IllegalStateException.
package com.intellij.profiler.ultimate.async.extractor

object AsyncProfilerExtractor {
  class AsyncProfiler(val agentPath: String) {
    fun execute(command: String): String = throw IllegalStateException("cannot load the agent $agentPath to run '$command'")
    fun stop(): Unit = throw IllegalStateException("cannot load the agent $agentPath")
  }

  @JvmStatic
  fun getNativeAgentPath(): String = System.getProperty("async.profiler.agent") ?: throw IllegalStateException("no async-profiler agent (async.profiler.agent is not set)")

  @JvmStatic
  val asyncProfilerInstance: AsyncProfiler? by lazy { System.getProperty("async.profiler.agent")?.let(::AsyncProfiler) }
}
