// Stand-in for the IDE's lifetime-bound UI coroutines (host code, not fetched): the work runs on the UI thread
// and is cancelled when the lifetime ends.
package com.intellij.openapi.rd.util

import com.intellij.openapi.application.EDT
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
fun <T> Lifetime.startOnUiAsync(action: suspend CoroutineScope.() -> T): Deferred<T> =
  GlobalScope.async(Dispatchers.EDT, block = action).also { deferred -> onTermination { deferred.cancel() } }
