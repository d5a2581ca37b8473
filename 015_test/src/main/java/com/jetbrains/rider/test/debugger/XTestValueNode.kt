package com.jetbrains.rider.test.debugger

/**
 * Collects the presentation a debugger value gives its node: name, type, value text and whether it
 * has children.
 */
class XTestValueNode {
  @Volatile var myName: String? = null
  @Volatile var myType: String? = null
  @Volatile var myValue: String? = null
  @Volatile var myHasChildren: Boolean = false

  fun setPresentation(type: String?, value: String, hasChildren: Boolean) {
    myType = type
    myValue = value
    myHasChildren = hasChildren
  }
}
