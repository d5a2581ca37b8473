// Stand-in for the IDE platform's value markers (host code, not fetched): values a user marked with a label.
package com.intellij.xdebugger.impl.frame

import com.intellij.xdebugger.frame.XValue
import com.intellij.xdebugger.impl.ui.tree.ValueMarkup
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.resolvedPromise
import java.util.concurrent.ConcurrentHashMap

class XValueMarkers {
  private val marked = ConcurrentHashMap<XValue, ValueMarkup>()

  fun getMarkup(value: XValue): ValueMarkup? = marked[value]

  fun markValue(value: XValue, markup: ValueMarkup): Promise<Any?> {
    marked[value] = markup
    return resolvedPromise(null)
  }
}
