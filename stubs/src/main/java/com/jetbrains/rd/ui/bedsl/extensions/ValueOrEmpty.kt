// Stand-in for the remote-UI DSL's list property read (host code, not fetched).
package com.jetbrains.rd.ui.bedsl.extensions

import com.jetbrains.rd.util.reactive.IOptPropertyView

/** The list, or an empty one while there is none. */
fun <T> IOptPropertyView<List<T>>.valueOrEmpty(): List<T> = valueOrNull ?: emptyList()
