// Stand-in for the remote-development platform's message bundle (host code, not fetched): the bundle's texts are
// not here, so a message is looked up in a `messages/PlatformSplitBundle` resource if one is on the class path,
// else it is its key; parameters fill {0}, {1}, ...
package com.jetbrains.rd.platform.codeWithMe

import java.text.MessageFormat
import java.util.MissingResourceException
import java.util.ResourceBundle

object PlatformSplitBundle {
  private val bundle: ResourceBundle? = try { ResourceBundle.getBundle("messages.PlatformSplitBundle") } catch (e: MissingResourceException) { null }

  @JvmStatic fun message(key: String, vararg params: Any?): String {
    val pattern = bundle?.takeIf { it.containsKey(key) }?.getString(key) ?: key
    return if (params.isEmpty()) pattern else MessageFormat.format(pattern, *params)
  }
}
