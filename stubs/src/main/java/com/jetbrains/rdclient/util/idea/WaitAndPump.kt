// Stand-in for the frontend's lifetime-bound waits (host code, not fetched): pumps until the condition holds;
// stops early without failing when the lifetime ends, fails with the message after the timeout.
package com.jetbrains.rdclient.util.idea

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import java.time.Duration

fun waitAndPump(lifetime: Lifetime, condition: () -> Boolean, timeout: Duration, messageProducer: () -> String = { "Condition not met in ${timeout.toMillis()} ms" }) {
  if (!pumpMessages(timeout) { !lifetime.isAlive || condition() }) throw AssertionError(messageProducer())
}

@JvmName("waitAndPumpIn")
fun Lifetime.waitAndPump(condition: () -> Boolean, livenessSpan: Duration, messageProducer: () -> String = { "Condition not met in ${livenessSpan.toMillis()} ms" }) =
  waitAndPump(this, condition, livenessSpan, messageProducer)

fun waitAndPump(timeout: Duration, condition: () -> Boolean) = waitAndPump(timeout, condition) { "Condition not met in ${timeout.toMillis()} ms" }
