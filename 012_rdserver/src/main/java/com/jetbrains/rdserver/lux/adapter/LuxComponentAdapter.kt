package com.jetbrains.rdserver.lux.adapter

import com.intellij.openapi.Disposable
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.util.Disposer
import java.awt.Window
import java.util.concurrent.atomic.AtomicInteger

/**
 * The host side of one Lux window: the window whose painting goes to the client as draw operations, the
 * client session it is bound to, and the operations collected since the last flush.
 */
class LuxComponentAdapter(val window: Window, private val send: (Int) -> Unit) {
  val disposable: Disposable = Disposer.newDisposable("LuxComponentAdapter")

  @Volatile var session: ClientAppSession? = null

  val isBound: Boolean get() = session != null

  private val collected = AtomicInteger()

  fun collectDrawOperation() { collected.incrementAndGet() }

  fun drawOperationsCollected(): Int = collected.get()

  /** Sends the collected operations to the client. */
  fun flush() { send(collected.getAndSet(0)) }
}
