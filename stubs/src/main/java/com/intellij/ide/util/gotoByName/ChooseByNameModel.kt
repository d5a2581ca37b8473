// Stand-in for the IDE platform's go-to model (host code, not fetched): the names it knows and the elements
// under each name.
package com.intellij.ide.util.gotoByName

interface ChooseByNameModel {
  fun getNames(checkBoxState: Boolean): Array<String>
  fun getElementsByName(name: String, checkBoxState: Boolean, pattern: String): Array<Any>
}
