// Stand-in for the IDE platform's thread dumper (host code, not fetched): the JVM's threads and stacks.
package com.intellij.diagnostic

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

object ThreadDumper {
  @JvmStatic
  fun dumpThreadsToString(): String = buildString {
    Thread.getAllStackTraces().forEach { (thread, stack) ->
      append('"').append(thread.name).append("\" ").append(thread.state).append('\n')
      stack.forEach { append("\tat ").append(it).append('\n') }
      append('\n')
    }
  }
}

/** The job tree of [scope]; without a scope there is no registry of coroutines to dump on the stand-in host. */
fun dumpCoroutines(scope: CoroutineScope? = null): String? {
  val job = scope?.coroutineContext?.get(Job) ?: return null
  fun StringBuilder.dump(job: Job, indent: String) {
    append(indent).append(job).append('\n')
    job.children.forEach { dump(it, "$indent  ") }
  }
  return buildString { dump(job, "") }
}
