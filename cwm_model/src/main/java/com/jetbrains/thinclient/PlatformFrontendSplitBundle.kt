/*
 * Formats texts of the split-mode frontend by key, loading the resource bundle on first use.
 */
package com.jetbrains.thinclient

import java.text.MessageFormat
import java.util.ResourceBundle

/** Texts of the split-mode frontend. */
object PlatformFrontendSplitBundle {
  private val bundle by lazy { ResourceBundle.getBundle("messages.PlatformFrontendSplitBundle") }

  /**
   * A missing key makes getString throw MissingResourceException.
   */
  @JvmStatic
  fun message(key: String, vararg params: Any?): String = MessageFormat.format(bundle.getString(key), *params)
}
