// Stand-in for the IDE test framework's UI helpers (host code, not fetched): the AWT queue stays the JVM's;
// the call makes sure the event dispatch thread is up.
package com.intellij.testFramework

import java.awt.EventQueue

object UITestUtil {
  @JvmStatic
  fun replaceIdeEventQueueSafely() {
    if (!EventQueue.isDispatchThread()) EventQueue.invokeAndWait {}
  }
}
