// Stand-in for the reactive framework's pretty printer entry (host code, not fetched): the value's own text.
package com.jetbrains.rd.util.string

fun Any?.printToString(): String = toString()
