// Stand-in for the IDE's message bus topic (host code, not fetched): a named channel of one listener type.
package com.intellij.util.messages

class Topic<L : Any>(val displayName: String, val listenerClass: Class<L>) {
  constructor(listenerClass: Class<L>) : this(listenerClass.simpleName, listenerClass)

  override fun toString(): String = "Topic($displayName)"
}
