/*
 * Marks a notification model expired and then terminates its lifetime, as the body of a suspend
 * lambda run in a CoroutineScope. invoke builds a fresh instance through create, then runs
 * invokeSuspend once with a successful Unit result, and that single step finishes without
 * suspending.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.jetbrains.rdserver.ui.notification

import com.jetbrains.codeWithMe.model.NewNotificationModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

internal class SendNotificationExpiry(
  val model: NewNotificationModel,
  val lifetime: LifetimeDefinition,
  completion: Continuation<in SendNotificationExpiry>,
) : SuspendLambda(2, completion as Continuation<Any?>),
  Function2<CoroutineScope, Continuation<in Unit>, Any?> {
  /**
   * Nothing here changes label, so it stays 0; any other value makes invokeSuspend throw.
   */
  private var label = 0

  public override fun invokeSuspend(result: Result<Any?>): Any? {
    // A non-null flag skips the expiry entirely
    val flag = controlFlowFlag()
    if (flag != null) return Unit
    if (label != 0) throw IllegalStateException(errorMessage)
    result.throwOnFailure()
    // The expired flag is set before the lifetime ends, so termination handlers already see the
    // model as expired.
    model.isExpired.set(true)
    lifetime.terminate()
    return Unit
  }

  public override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
    // The value argument is ignored, and the copy shares the same model and lifetime.
    return SendNotificationExpiry(this.model, this.lifetime, completion as Continuation<in SendNotificationExpiry>)
  }

  public override operator fun invoke(p1: CoroutineScope, p2: Continuation<in Unit>): Any? {
    return (create(p1, p2) as SendNotificationExpiry).invokeSuspend(Result.success(Unit))
  }

  companion object {
    private val errorMessage: String = decode("")

    // XOR-obfuscated message string
    private fun decode(encoded: String): String {
      val chars = encoded.toCharArray()
      for (i in chars.indices) {
        val mask = when (i % 7) {
          0 -> 18
          1 -> 114
          2 -> 47
          3 -> 48
          4 -> 99
          5 -> 61
          else -> 18
        }
        // Each character is XORed with 82 combined with a mask that repeats every seven positions.
        chars[i] = (chars[i].code xor (82 xor mask)).toChar()
      }
      return String(chars).intern()
    }
  }
}
