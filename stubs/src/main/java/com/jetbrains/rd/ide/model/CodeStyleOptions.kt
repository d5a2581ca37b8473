// Stand-in for the protocol model of code-style options (host code, not fetched): options keep their values.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.util.reactive.OptProperty

open class CodeStyleOptionBase(val description: String)

class CodeStyleEnumOption(description: String, val possibleValues: List<Any>, initial: Int? = null) : CodeStyleOptionBase(description) {
  val value = OptProperty(initial)
}

class CodeStyleGroupOption(description: String, val children: List<CodeStyleOptionBase>) : CodeStyleOptionBase(description)
