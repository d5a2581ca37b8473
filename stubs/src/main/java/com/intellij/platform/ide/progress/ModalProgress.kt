// Stand-in for the IDE platform's modal progress (host code, not fetched): the task runs to its end while
// the calling thread waits (pumping AWT events when it is the event thread).
package com.intellij.platform.ide.progress

import com.jetbrains.rdclient.util.idea.pumpMessages
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

class ModalTaskOwner private constructor(val name: String) {
  companion object {
    @JvmStatic
    fun guess(): ModalTaskOwner = ModalTaskOwner("guess")
  }
}

@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class, kotlinx.coroutines.ExperimentalCoroutinesApi::class)
fun <T> runWithModalProgressBlocking(owner: ModalTaskOwner, title: String, action: suspend CoroutineScope.() -> T): T {
  val job = GlobalScope.async(Dispatchers.Default, block = action)
  pumpMessages { job.isCompleted }
  return runBlocking { job.await() }
}
