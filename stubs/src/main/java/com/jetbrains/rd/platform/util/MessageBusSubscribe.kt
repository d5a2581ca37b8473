// Stand-in for the remote-development platform's lifetime-bound message bus subscription (host code, not fetched).
package com.jetbrains.rd.platform.util

import com.intellij.util.messages.MessageBus
import com.intellij.util.messages.Topic
import com.jetbrains.rd.util.lifetime.Lifetime

/** Subscribes [handler] to [topic] for as long as [lifetime] lives. */
fun <L : Any> MessageBus.subscribe(lifetime: Lifetime, topic: Topic<L>, handler: L) {
  val subscription = subscribe(topic, handler)
  lifetime.onTermination { subscription.close() }
}
