// Stand-in for the reactive framework's whenTrue (host code, not fetched): the action runs each time the
// property becomes true, with a lifetime that ends when it turns false again (or the outer one ends).
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

fun IPropertyView<Boolean>.whenTrue(lifetime: Lifetime, action: (Lifetime) -> Unit) {
  var current: LifetimeDefinition? = null
  advise(lifetime) { value ->
    if (value) {
      if (current == null) current = lifetime.createNested().also { action(it) }
    }
    else {
      current?.terminate()
      current = null
    }
  }
}

/** [action] runs each time the property becomes false, with a lifetime that ends when it turns true again. */
fun IPropertyView<Boolean>.whenFalse(lifetime: Lifetime, action: (Lifetime) -> Unit) {
  var current: LifetimeDefinition? = null
  advise(lifetime) { value ->
    if (!value) {
      if (current == null) current = lifetime.createNested().also { action(it) }
    }
    else {
      current?.terminate()
      current = null
    }
  }
}
