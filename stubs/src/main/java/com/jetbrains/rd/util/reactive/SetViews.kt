// Stand-in for the reactive framework's set view (host code, not fetched): a nested lifetime per element,
// ended when the element leaves the set or the view ends.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

fun <T : Any> IViewableSet<T>.viewNotNull(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) {
  val items = HashMap<T, LifetimeDefinition>()
  lifetime.onTermination { items.values.toList().forEach { it.terminate() } }
  advise(lifetime) { event ->
    when (event.kind) {
      AddRemove.Add -> handler(lifetime.createNested().also { items[event.value] = it }, event.value)
      AddRemove.Remove -> items.remove(event.value)?.terminate()
    }
  }
}
