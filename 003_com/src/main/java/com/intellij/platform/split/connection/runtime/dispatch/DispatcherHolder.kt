package com.intellij.platform.split.connection.runtime.dispatch

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/** The scope and dispatcher the connection layer launches its creators in (one failing creator cancels no other). */
class DispatcherHolder private constructor() {
  val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

  companion object {
    private val instance = DispatcherHolder()
    private val context: CoroutineContext = Dispatchers.IO + CoroutineName("split-connection")

    @JvmStatic fun getInstance(): DispatcherHolder = instance
    @JvmStatic fun getContext(): CoroutineContext = context
  }
}
