package com.jetbrains.dotTrace

import java.text.MessageFormat
import java.util.ResourceBundle

/** The profiler's texts. Its callers keep their keys in their string tables. */
class DotTraceBundle {
  companion object {
    private val bundle by lazy { ResourceBundle.getBundle("messages.DotTraceBundle") }

    @JvmStatic
    fun message(key: String, vararg params: Any?): String = MessageFormat.format(bundle.getString(key), *params)
  }
}
