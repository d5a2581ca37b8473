// Stand-in for the IDE platform's UI interceptors (host code, not fetched): a component about to be shown is
// handed to a registered interceptor of its class instead (the one registered last); an interceptor is
// dropped when its parent made by Disposer.newDisposable is disposed.
package com.intellij.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

object UiInterceptors {
  abstract class UiInterceptor<C : Any>(private val componentClass: Class<C>) {
    protected abstract fun doIntercept(component: C)
    internal fun tryIntercept(component: Any): Boolean {
      if (!componentClass.isInstance(component)) return false
      doIntercept(componentClass.cast(component))
      return true
    }
  }

  private val possible = CopyOnWriteArrayList<UiInterceptor<*>>()

  /** [interceptor] stays until [parent] is disposed, whether or not it intercepts. */
  @JvmStatic
  fun registerPossible(parent: Disposable, interceptor: UiInterceptor<*>) {
    possible += interceptor
    Disposer.register(parent) { possible -= interceptor }
  }

  /** True when an interceptor took [component]; the host then does not show it. */
  @JvmStatic
  fun tryIntercept(component: Any): Boolean = possible.reversed().any { it.tryIntercept(component) }
}
