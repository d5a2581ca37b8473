// Stand-in for the IDE platform's options message bundle (host code, not fetched): texts from
// messages/OptionsBundle.properties; a missing key reads "!key!".
package com.intellij.openapi.options

import java.util.MissingResourceException
import java.util.ResourceBundle

object OptionsBundle {
  private val bundle by lazy { ResourceBundle.getBundle("messages.OptionsBundle") }

  @JvmStatic
  fun message(key: String, vararg params: Any): String =
    try { java.text.MessageFormat.format(bundle.getString(key), *params) } catch (e: MissingResourceException) { "!$key!" }
}
