/*
 * Renders icons as short text for test dumps, recursing into the layers of layered icons.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.ui.LayeredIcon
import com.intellij.ui.icons.CachedImageIcon

import java.io.PrintStream

import javax.swing.Icon

fun iconToString(icon: Icon?): String {
  return when (icon) {
    null -> "null"
    is LayeredIcon -> "LayeredIcon[${icon.allLayers.joinToString { iconToString(it) }}]"
    is CachedImageIcon -> {
      val path = icon.originalPath
      // Keeps the path from its last slash onward, so "/icons/a.svg" becomes "/a.svg" with the
      // slash kept.
      val presentablePath = if (path != null) path.substring(path.lastIndexOf('/')) else null
      "CachedImageIcon($presentablePath)"
    }
    else -> icon.toString()
  }
}

fun dumpIcon(icon: Icon?, printStream: PrintStream) {
  printStream.println("Icon: ${iconToString(icon)}")
}
