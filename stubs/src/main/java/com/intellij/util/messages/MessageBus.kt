// Stand-in for the IDE's message bus (host code, not fetched): keeps the subscribed handlers of each topic.
package com.intellij.util.messages

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class MessageBus {
  private val handlers = ConcurrentHashMap<Topic<*>, CopyOnWriteArrayList<Any>>()

  /** Subscribes [handler] to [topic]; closing the result unsubscribes it. */
  fun <L : Any> subscribe(topic: Topic<L>, handler: L): AutoCloseable {
    val list = handlers.computeIfAbsent(topic) { CopyOnWriteArrayList() }
    list.add(handler)
    return AutoCloseable { list.remove(handler) }
  }

  /** A connection whose subscriptions end together when it is disconnected. */
  fun connect(): MessageBusConnection = MessageBusConnection(this)

  /** A connection for subscriptions that last as long as the bus. */
  fun simpleConnect(): MessageBusConnection = connect()

  /** A connection disconnected when [parent] is disposed. */
  fun connect(parent: com.intellij.openapi.Disposable): MessageBusConnection =
    connect().also { c -> com.intellij.openapi.util.Disposer.register(parent) { c.disconnect() } }

  /** A listener of [topic] that calls each subscribed handler in turn. */
  fun <L : Any> syncPublisher(topic: Topic<L>): L = topic.listenerClass.cast(
    java.lang.reflect.Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { _, method, args ->
      handlers[topic]?.forEach { method.invoke(it, *(args ?: emptyArray())) }
      null
    })
}

class MessageBusConnection(private val bus: MessageBus) {
  private val subscriptions = CopyOnWriteArrayList<AutoCloseable>()

  fun <L : Any> subscribe(topic: Topic<L>, handler: L) {
    subscriptions += bus.subscribe(topic, handler)
  }

  fun disconnect() = subscriptions.forEach { it.close() }.also { subscriptions.clear() }
}
