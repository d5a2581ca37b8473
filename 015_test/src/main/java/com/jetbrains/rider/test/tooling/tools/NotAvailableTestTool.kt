/*
 * Property delegate for tools that aren't present: any read throws NotImplementedError naming the
 * tool or group.
 */
package com.jetbrains.rider.test.tooling.tools

import com.jetbrains.rider.test.tooling.manager.TestToolsManager
import kotlin.reflect.KProperty

object NotAvailableTestTool {
  operator fun getValue(thisRef: Any?, property: KProperty<*>): Nothing {
    // Trailing digits are removed from the owner's class name.
    val name = thisRef!!.javaClass.name.replace(Regex("\\d+$"), "")
    // "$" becomes ".", and the owner's package prefix is dropped before the property name is
    // appended.
    val toolOrToolsGroupName = name.replace("$", ".").replace(thisRef::class.java.packageName + ".", "") + property.name
    throw NotImplementedError("""
        Tool or tools group is not available in current environment: '$toolOrToolsGroupName'
        You can create custom environment set up it by implementing '${TestToolsManager::class.qualifiedName}' and using java SPI
      """.trimIndent()
    )
  }
}
