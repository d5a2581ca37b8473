package com.jetbrains.rider.test

import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessOutputTypes
import com.jetbrains.rider.test.terminal.TestAnsiCodeProcessor
import com.jetbrains.rider.test.terminal.TestAnsiCodeProcessorProxy
import kotlin.test.Test
import kotlin.test.assertEquals

class AnsiProxyTest {
  private fun replay(vararg chunks: String): List<String> {
    val lines = mutableListOf<String>()
    val handler = ProcessHandler()
    handler.addProcessListener(TestAnsiCodeProcessorProxy(TestAnsiCodeProcessor(), { lines += it }, allowOutputBuffering = true))
    chunks.forEach { handler.notifyTextAvailable(it, ProcessOutputTypes.STDOUT) }
    handler.notifyProcessTerminated(0)
    return lines
  }

  @Test
  fun `cursor moves and colours are applied to the screen`() {
    assertEquals(listOf("ab\n", "  X\n"), replay("a\u001B[31mb\u001B[0m", "\u001B[2;3HX"))
  }

  @Test
  fun `a cursor move onto an empty or short line pads it and keeps the lines below`() {
    assertEquals(listOf("ab\n", "  X\n", "cd Y\n", "ef\n"), replay("ab\n\ncd\nef", "\u001B[2;3HX\u001B[3;4HY"))
  }

  @Test
  fun `an escape sequence cut at the end of a chunk does not break parsing`() {
    assertEquals(listOf("x\u001B[12\n"), replay("x\u001B[12"))
  }
}
