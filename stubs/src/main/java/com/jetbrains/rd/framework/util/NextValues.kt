// Stand-in for the reactive framework's suspending property waits (host code, not fetched): the same waits as
// the coroutine helpers of the reactive library.
package com.jetbrains.rd.framework.util

import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.threading.coroutines.nextTrueValue as nextTrueValueOf

/** Suspends until the property holds true (at once when it does). */
suspend fun IPropertyView<Boolean>.nextTrueValue(): Boolean = nextTrueValueOf()
