// Stand-in for the IDE platform's threading assertions (host code, not fetched).
package com.intellij.util.concurrency

import java.awt.EventQueue

object ThreadingAssertions {
  @JvmStatic
  fun assertEventDispatchThread() {
    check(EventQueue.isDispatchThread()) { "must run on the event dispatch thread, not ${Thread.currentThread().name}" }
  }
}
