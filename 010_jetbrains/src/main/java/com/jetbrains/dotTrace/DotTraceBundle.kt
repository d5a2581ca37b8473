package com.jetbrains.dotTrace

import com.intellij.DynamicBundle

/** The profiler's texts. Its callers keep their keys in their string tables. */
class DotTraceBundle {
  companion object : DynamicBundle("messages.DotTraceBundle")
}
