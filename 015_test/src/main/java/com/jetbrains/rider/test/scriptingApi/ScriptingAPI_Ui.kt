/*
 * Captures the full primary screen with AWT Robot and writes it to a file, using the file
 * extension as the ImageIO format name.
 */
package com.jetbrains.rider.test.scriptingApi

import com.jetbrains.rider.test.framework.frameworkLogger

import java.awt.Rectangle
import java.awt.Robot
import java.awt.Toolkit
import java.io.File

import javax.imageio.ImageIO

import kotlin.io.extension

fun takeScreenshot(file: File) {
  frameworkLogger.info("Start taking screenshot with name: '${file.name}'")

  val format = file.extension
  assert(format.isNotEmpty()) {
    "File you specified has no valid extension to eject it into an image format: '${file.canonicalPath}'."
  }

  // Any capture or write failure is logged as a warning rather than rethrown, so a screenshot
  // never fails the caller.
  try {
    val image = Robot().createScreenCapture(Rectangle(Toolkit.getDefaultToolkit().screenSize))
    ImageIO.write(image, format, file)
  } catch (t: Throwable) {
    frameworkLogger.warn("Exception while capturing a screenshot: $t")
  }
}
