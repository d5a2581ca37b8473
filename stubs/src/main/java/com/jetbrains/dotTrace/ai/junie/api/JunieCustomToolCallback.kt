// Stand-in for the agent service's custom tool callback (outside code, can't be had): the profiler's
// tools, called by name with the tool's input, give the tool's answer.
package com.jetbrains.dotTrace.ai.junie.api

fun interface JunieCustomToolCallback {
  suspend fun call(toolName: String, toolInput: String): String
}
