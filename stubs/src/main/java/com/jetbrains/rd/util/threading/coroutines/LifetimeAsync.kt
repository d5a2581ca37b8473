// Stand-in for rd's lifetime-bound async (host library, not fetched): starts a deferred computation in the
// given context and cancels it when the lifetime ends.
package com.jetbrains.rd.util.threading.coroutines

import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
fun <T> Lifetime.async(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> T): Deferred<T> {
  val deferred = GlobalScope.async(context, block = block)
  onTermination { deferred.cancel() }
  return deferred
}
