package com.jetbrains.rider.test.debugger

import com.intellij.xdebugger.frame.XValueNode
import java.util.concurrent.Semaphore
import javax.swing.Icon

/**
 * Collects the presentation a debugger value gives its node: name, type, value text and whether it
 * has children. Each presentation set releases [presented], so a test can wait for it.
 */
class XTestValueNode : XValueNode {
  @Volatile var myName: String? = null
  @Volatile var myType: String? = null
  @Volatile var myValue: String? = null
  @Volatile var myHasChildren: Boolean = false
  val presented = Semaphore(0)

  fun setPresentation(type: String?, value: String, hasChildren: Boolean) {
    myType = type
    myValue = value
    myHasChildren = hasChildren
    presented.release()
  }

  override fun setPresentation(icon: Icon?, type: String?, value: String, hasChildren: Boolean) = setPresentation(type, value, hasChildren)
}
