// Stand-in for the reactive framework's optional property reads (host code, not fetched).
package com.jetbrains.rd.util.reactive

/** The value, or [default] while there is none. */
fun <T : Any> IOptPropertyView<T>.valueOrDefault(default: T): T = valueOrNull ?: default
