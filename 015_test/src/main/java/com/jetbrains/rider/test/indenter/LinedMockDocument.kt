/*
 * A mock document that works out line counts and offsets from its text. It re-splits the text into
 * lines on every call and counts one character per line break.
 */
package com.jetbrains.rider.test.indenter

import com.intellij.mock.MockDocument

import kotlin.test.assertTrue

class LinedMockDocument(text: String) : MockDocument() {

    init {
        super.replaceText(text, 0)
    }

    override fun getLineCount() : Int {
        val lines = text.lines()
        return lines.size
    }

    override fun getLineEndOffset(line: Int): Int {
        val lines = text.lines()
        assertTrue(line < lines.size)
        var currentOffset = 0
        for (i in 0.. line) {
            currentOffset += lines[i].length
        }
        return currentOffset + line
    }

    override fun getLineStartOffset(line: Int): Int {
        val lines = text.lines()
        assertTrue(line < lines.size)
        var currentOffset = 0
        for (i in 0 until  line ) {
            currentOffset += lines[i].length
        }
        return currentOffset + line
    }

    override fun getLineNumber(offset: Int): Int {
        assertTrue(offset <= text.length)
        val lines = text.lines()
        var currentOffset = 0
        for (i in lines.indices) {
            currentOffset += lines[i].length
            if (currentOffset >= offset){
                return i
            }
            currentOffset++
        }
        return -1
    }

}
