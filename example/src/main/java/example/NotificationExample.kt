// The expiry task is internal to part 012; the host's notification code starts it, as the example does here.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package example

import com.jetbrains.codeWithMe.model.NewNotificationModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rdserver.ui.notification.SendNotificationExpiry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

/** Part 012: a notification shown on the client expires after [delayMs]; its lifetime ends with it. */
object NotificationExample {
  fun expiry(delayMs: Long) {
    val model = NewNotificationModel()
    val lifetime = LifetimeDefinition()
    lifetime.onTermination { println("notification lifetime ended") }
    println("expired before: ${model.isExpired.value}, lifetime alive: ${lifetime.isAlive}")
    val expiry = SendNotificationExpiry(model, lifetime, Continuation<Any?>(EmptyCoroutineContext) {}) as suspend CoroutineScope.() -> Unit
    runBlocking {
      delay(delayMs)
      launch(block = expiry).join()
    }
    println("expired after ${delayMs} ms: ${model.isExpired.value}, lifetime alive: ${lifetime.isAlive}")
  }
}
