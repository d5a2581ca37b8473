// Stand-in for the IDE's reactive framework sources, signals and properties (host code, not fetched):
// handlers are kept while their lifetime lives; a property keeps its value and tells each change.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive

interface ISource<out T> {
  fun advise(lifetime: Lifetime, handler: (T) -> Unit)
}

interface ISignal<T> : ISource<T> {
  fun fire(value: T)
}

open class Signal<T> : ISignal<T> {
  private val handlers = java.util.concurrent.CopyOnWriteArrayList<(T) -> Unit>()

  override fun fire(value: T) {
    handlers.forEach { it(value) }
  }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    handlers.add(handler)
    lifetime.onTermination { handlers.remove(handler) }
  }

  companion object {
    /** A signal that carries no value. */
    @Suppress("FunctionName")
    fun Void(): Signal<Unit> = Signal()
  }
}

fun ISignal<Unit>.fire() = fire(Unit)

interface IPropertyView<out T> : ISource<T>, IPropertyBase<T> {
  val value: T
  val change: ISource<T>
}

interface IProperty<T> : IPropertyView<T> {
  override var value: T
  fun set(value: T) {
    this.value = value
  }
}

/** Keeps a value; [advise] calls the handler with the current value, then with each change. */
open class Property<T>(initial: T) : IProperty<T> {
  override val change = Signal<T>()

  @Volatile
  override var value: T = initial
    set(newValue) {
      if (field == newValue) return
      field = newValue
      change.fire(newValue)
    }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    change.advise(lifetime, handler)
    handler(value)
  }
}

fun <T> IPropertyView<T>.adviseWithPrev(lifetime: Lifetime, handler: (prev: T?, cur: T) -> Unit) {
  var prev: T? = null
  advise(lifetime) { cur -> handler(prev, cur); prev = cur }
}

fun <T : Any> ISource<T?>.adviseNotNull(lifetime: Lifetime, handler: (T) -> Unit) =
  advise(lifetime) { if (it != null) handler(it) }

/** Calls [handler] with the next value only. */
fun <T> ISource<T>.adviseOnce(lifetime: Lifetime, handler: (T) -> Unit) {
  val once = lifetime.createNested()
  advise(once) { once.terminate(); handler(it) }
}

/** A property that holds [transform] of this and [other], recomputed when either changes. */
fun <T1, T2, R> IPropertyView<T1>.compose(other: IPropertyView<T2>, transform: (T1, T2) -> R): IPropertyView<R> {
  val composed = Property(transform(value, other.value))
  change.advise(Lifetime.Eternal) { composed.value = transform(it, other.value) }
  other.change.advise(Lifetime.Eternal) { composed.value = transform(value, it) }
  return composed
}

/** The failure of a protocol call on the other side, with the reason it gave. */
class RdFault(val reasonMessage: String) : Exception(reasonMessage)
