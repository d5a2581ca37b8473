package com.jetbrains.rider.test

import com.jetbrains.rider.test.caret.CaretPositionsProcessor
import com.jetbrains.rider.test.debugger.TestTextContainer
import com.intellij.ui.SimpleTextAttributes
import kotlin.test.Test
import kotlin.test.assertEquals

class CaretMarkersTest {
  @Test
  fun `markers of the document dump are taken out and their positions kept`() {
    val processor = CaretPositionsProcessor()
    var clean = ""
    processor.processString("a<caret>b\n<selstart>c<selend>d<caret>", null) { clean = it }
    assertEquals("ab\ncd", clean)
    assertEquals(listOf(1, 5), processor.caretPositions.map { it.offset })
    assertEquals(CaretPositionsProcessor.Position(3, 1, 0), processor.selectionStart)
    assertEquals(4, processor.selectionEnd!!.offset)
  }

  @Test
  fun `a presentation written to the text container reads back as plain text`() {
    val container = TestTextContainer()
    container.append("Main()", SimpleTextAttributes.REGULAR_ATTRIBUTES)
    container.append(", Program", SimpleTextAttributes.GRAY_ITALIC_ATTRIBUTES)
    assertEquals("Main(), Program", container.text)
  }
}
