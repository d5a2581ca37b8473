// Stand-in for the IDE's Disposable-to-lifetime bridge (host code, not fetched).
package com.intellij.openapi.rd

import com.intellij.openapi.Disposable
import com.jetbrains.rd.util.lifetime.Lifetime

/** A lifetime that the caller ends by disposing; without a disposer it lives as long as the program. */
fun Disposable.createLifetime(): Lifetime = Lifetime.Eternal.createNested()

/** A lifetime ended when this is disposed (for disposables made by the disposer, or when the program ends). */
fun Disposable.defineNestedLifetime(): com.jetbrains.rd.util.lifetime.LifetimeDefinition =
  com.jetbrains.rd.util.lifetime.LifetimeDefinition().also { def ->
    com.intellij.openapi.util.Disposer.register(this) { def.terminate() }
  }
