// Stand-in for the IDE's Disposable-to-lifetime bridge (host code, not fetched).
package com.intellij.openapi.rd

import com.intellij.openapi.Disposable
import com.jetbrains.rd.util.lifetime.Lifetime

/** A lifetime that the caller ends by disposing; without a disposer it lives as long as the program. */
fun Disposable.createLifetime(): Lifetime = Lifetime.Eternal.createNested()
