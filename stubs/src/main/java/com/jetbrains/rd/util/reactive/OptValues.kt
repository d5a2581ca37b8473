// Stand-in for the reactive framework's optional-value helper (host code, not fetched).
package com.jetbrains.rd.util.reactive

fun <T : Any> IOptPropertyView<T>.valueOrDefault(default: T): T = valueOrNull ?: default
