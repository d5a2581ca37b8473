// Stand-in for the reactive framework's wire base (host code, not fetched): counts what it sent and got.
package com.jetbrains.rd.framework.base

open class WireBase {
  @Volatile var messagesSent: Long = 0
  @Volatile var messagesReceived: Long = 0
  fun dumpToString(): String = "${javaClass.simpleName}: sent $messagesSent, received $messagesReceived"
}
