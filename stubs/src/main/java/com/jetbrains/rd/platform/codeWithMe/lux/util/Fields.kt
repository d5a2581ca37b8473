// Stand-in for the split-mode Lux reflection helper (host code, not fetched): sets a declared field by name on
// the object's class or a superclass.
package com.jetbrains.rd.platform.codeWithMe.lux.util

fun setField(target: Any, name: String, value: Any?) {
  var type: Class<*>? = target.javaClass
  while (type != null) {
    val field = type.declaredFields.firstOrNull { it.name == name }
    if (field != null) { field.isAccessible = true; field.set(target, value); return }
    type = type.superclass
  }
  throw NoSuchFieldException(name)
}
