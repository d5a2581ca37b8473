// Stand-in for the IDE's async-profiler locator (host code, not fetched): the native agent named by the
// system property async.profiler.agent; without it no profiler is available.
package com.intellij.profiler.ultimate.async.extractor

object AsyncProfilerExtractor {
  class AsyncProfiler(val agentPath: String) {
    val commands = java.util.concurrent.CopyOnWriteArrayList<String>()
    fun execute(command: String): String { commands += command; return "" }
    fun stop() { commands += "stop" }
  }

  @JvmStatic
  fun getNativeAgentPath(): String = System.getProperty("async.profiler.agent") ?: throw IllegalStateException("no async-profiler agent (async.profiler.agent is not set)")

  @JvmStatic
  val asyncProfilerInstance: AsyncProfiler? by lazy { System.getProperty("async.profiler.agent")?.let(::AsyncProfiler) }
}
