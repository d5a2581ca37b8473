// Stand-in for the reactive framework's pretty printer (host code, not fetched): a value as text.
package com.jetbrains.rd.util.string

fun Any?.printToString(): String = when (this) {
  null -> "<null>"
  is Collection<*> -> joinToString(prefix = "[", postfix = "]") { it.printToString() }
  is Array<*> -> joinToString(prefix = "[", postfix = "]") { it.printToString() }
  else -> toString()
}
