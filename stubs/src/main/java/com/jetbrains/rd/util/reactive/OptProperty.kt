// Stand-in for the reactive framework's optional properties (host code, not fetched): a property that may
// have no value yet; it keeps its value and tells its changes.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime

/** What properties with and without a value have in common (IPropertyView is one too). */
interface IPropertyBase<out T> : ISource<T>

interface IOptPropertyView<out T> : IPropertyBase<T> {
  val valueOrNull: T?
  val change: ISource<T>
}

interface IOptProperty<T : Any> : IOptPropertyView<T> {
  fun set(newValue: T)
}

class OptProperty<T : Any>(initial: T? = null) : IOptProperty<T> {
  override val change = Signal<T>()
  @Volatile override var valueOrNull: T? = initial
    private set

  override fun set(newValue: T) {
    if (valueOrNull == newValue) return
    valueOrNull = newValue
    change.fire(newValue)
  }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    valueOrNull?.let(handler)
    change.advise(lifetime, handler)
  }

  /** Calls [handler] for each value with a nested lifetime that ends when the value is replaced. */
  fun view(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) {
    var current: com.jetbrains.rd.util.lifetime.LifetimeDefinition? = null
    advise(lifetime) { value ->
      current?.terminate()
      handler(lifetime.createNested().also { current = it }, value)
    }
  }
}

val <T> IOptPropertyView<T>.hasValue: Boolean get() = valueOrNull != null
val <T : Any> IOptPropertyView<T>.valueOrThrow: T get() = valueOrNull ?: throw IllegalStateException("no value")

/** True when the property holds true. */
val IPropertyView<Boolean?>.hasTrueValue: Boolean get() = value == true

/** True when the optional property holds true. */
val IOptPropertyView<Boolean>.hasTrueValue: Boolean @JvmName("optHasTrueValue") get() = valueOrNull == true
