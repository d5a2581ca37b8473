package com.jetbrains.rider.test.terminal

import com.intellij.openapi.util.Key

/**
 * Turns process output with ANSI colour and style codes into plain text: every CSI sequence that
 * [TestAnsiCodeProcessorProxy] leaves as text (SGR colours, cursor keys and the like) is dropped.
 */
class TestAnsiCodeProcessor(private val outputTypeFilter: (Key<*>) -> Boolean = { true }) {
  private val csiSequence = Regex("\u001B\\[[0-9;?]*[@-~]")

  /** Output of a type the filter refuses is dropped. */
  fun escapeText(text: String, outputType: Key<*>, consumer: (String) -> Unit) {
    if (!outputTypeFilter(outputType)) return
    val plain = csiSequence.replace(text, "")
    if (plain.isNotEmpty()) consumer(plain)
  }
}
