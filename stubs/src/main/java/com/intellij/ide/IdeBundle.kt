// Stand-in for the IDE platform's own message bundle (host code, not fetched): messages/IdeBundle.properties,
// empty here (the platform's texts are not in the parts).
package com.intellij.ide

import com.intellij.DynamicBundle

object IdeBundle {
  private val bundle = object : DynamicBundle("messages.IdeBundle") {}

  @JvmStatic fun message(key: String, vararg params: Any?): String = bundle.message(key, *params)
}
