// Stand-in for the IDE platform's unique name generator (host code, not fetched): a name taken before gets a number.
package com.intellij.util.text

class UniqueNameGenerator {
  private val used = HashSet<String>()

  fun generateUniqueName(name: String): String {
    var candidate = name
    var n = 1
    while (!used.add(candidate)) candidate = "$name${n++}"
    return candidate
  }
}
