// Stand-in for the IDE platform's splash handling (host code, not fetched): the JVM's splash screen, if one shows.
package com.intellij.platform.ide.bootstrap

import java.awt.SplashScreen
import java.awt.Window

/** Closes the splash screen before [window] shows, so it does not cover it. */
fun hideSplashBeforeShow(window: Window?) = hideSplash()

/** Closes the splash screen, if one shows. */
fun hideSplash() {
  if (java.awt.GraphicsEnvironment.isHeadless()) return
  SplashScreen.getSplashScreen()?.takeIf { it.isVisible }?.close()
}
