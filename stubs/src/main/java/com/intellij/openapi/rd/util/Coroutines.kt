// Stand-in for the IDE's lifetime-bound coroutine launchers (host code, not fetched):
// the job runs on the default dispatcher and is cancelled when the lifetime ends.
package com.intellij.openapi.rd.util

import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Launches [block] as a child of this scope, off the UI thread. */
fun kotlinx.coroutines.CoroutineScope.launchChildBackground(block: suspend CoroutineScope.() -> Unit): Job =
  launch(kotlinx.coroutines.Dispatchers.Default, block = block)

@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
fun Lifetime.launchNonUrgentBackground(block: suspend CoroutineScope.() -> Unit): Job {
  val job = GlobalScope.launch(Dispatchers.Default, block = block)
  onTermination { job.cancel() }
  return job
}

/** A coroutine scope whose work reports to a progress indicator. */
class ProgressCoroutineScope(scope: CoroutineScope, val indicator: com.intellij.openapi.progress.ProgressIndicator) : CoroutineScope by scope

private val holderLifetimes = java.util.WeakHashMap<com.intellij.openapi.util.UserDataHolder, com.jetbrains.rd.util.lifetime.LifetimeDefinition>()

/** The lifetime of [holder]: ended when a disposable holder is disposed (the stand-in ends it with the JVM otherwise). */
fun getLifetime(holder: com.intellij.openapi.util.UserDataHolder): Lifetime = synchronized(holderLifetimes) {
  holderLifetimes.getOrPut(holder) {
    com.jetbrains.rd.util.lifetime.LifetimeDefinition().also { definition ->
      (holder as? com.intellij.openapi.Disposable)?.let { com.intellij.openapi.util.Disposer.register(it, com.intellij.openapi.Disposable { definition.terminate() }) }
    }
  }
}
