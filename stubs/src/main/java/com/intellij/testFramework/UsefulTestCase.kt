// Stand-in for the IDE test framework's JUnit 3 style base test (host code, not fetched): a named test case.
package com.intellij.testFramework

abstract class UsefulTestCase(var name: String = "") {
  companion object {
    /** "testFooBar" gives "FooBar", or "fooBar" when [lowercaseFirstLetter]. */
    @JvmStatic
    fun getTestName(name: String?, lowercaseFirstLetter: Boolean): String {
      val trimmed = (name ?: "").removePrefix("test")
      return if (lowercaseFirstLetter && trimmed.isNotEmpty()) trimmed[0].lowercaseChar() + trimmed.substring(1) else trimmed
    }
  }
}
