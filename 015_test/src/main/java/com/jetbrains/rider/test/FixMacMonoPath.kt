package com.jetbrains.rider.test

import java.io.File

/**
 * A Mono package for macOS is built to live under [installPrefix] (for example /Library/Frameworks); its
 * scripts and config files name that folder. After the package is extracted into [actualFolder], those
 * text files are rewritten to name the extracted folder instead. Binary files are left alone.
 */
fun fixMacMonoPath(actualFolder: File, installPrefix: String) {
  val target = actualFolder.absolutePath
  actualFolder.walkTopDown()
    .filter { it.isFile && !java.nio.file.Files.isSymbolicLink(it.toPath()) && it.length() < 1_000_000 }
    .forEach { file ->
      val bytes = file.readBytes()
      if (bytes.any { it == 0.toByte() }) return@forEach
      val text = String(bytes, Charsets.UTF_8)
      if (text.contains(installPrefix)) file.writeText(text.replace(installPrefix, target))
    }
}
