/*
 * Builds a compact side-by-side text diff of expected against actual content, taken as line lists,
 * as strings split on the platform line separator, or as files. Every overload ends in
 * buildDiffLines, which gets rows from java-diff-utils and keeps only rows near a change. Runs of
 * skipped rows collapse into "..." markers, and output stops once maxDiffLines changed rows have
 * been seen. buildStringDiff then pads the kept rows into a three-column table.
 */
package com.jetbrains.rider.test.framework

import com.github.difflib.text.DiffRow
import com.github.difflib.text.DiffRowGenerator
import java.io.File
import java.nio.file.Files
import kotlin.math.max
import kotlin.math.min

/**
 * linesDelta is how many rows on each side of a changed row are also shown; maxDiffLines caps how
 * many non-equal rows are printed.
 */
class GoldDiffGenerator(
    val linesDelta: Int = DEFAULT_LINES_DELTA,
    val maxDiffLines: Int = DEFAULT_MAX_DIFF_LINES
) {

    companion object {
        const val DEFAULT_LINES_DELTA = 1
        const val DEFAULT_MAX_DIFF_LINES = 10
    }

    private val diffRowGenerator = DiffRowGenerator.create().build()

    fun generateDiff(expected: List<String>, actual: List<String>): String {
        val lines = buildDiffLines(expected, actual)
        return buildStringDiff(lines)
    }

    fun generateDiff(expected: String, actual: String): String {
        return generateDiff(
            expected.split(System.lineSeparator()),
            actual.split(System.lineSeparator())
        )
    }

    fun generateDiff(expected: File, actual: File): String {
        return generateDiff(
            Files.readAllLines(expected.toPath()),
            Files.readAllLines(actual.toPath())
        )
    }

    private fun buildDiffLines(expected: List<String>, actual: List<String>): MutableList<DiffLineInfo> {
        val diffRows = diffRowGenerator.generateDiffRows(expected, actual)

        var areLastEqual = false
        // Separate cursors are needed because an INSERT row uses no expected line and a DELETE row
        // uses no actual line.
        var expectedLineNumber = 0
        var actualLineNumber = 0
        var diffLinesCount = 0
        val outputLines = mutableListOf<DiffLineInfo>()

        outputLines.add(DiffLineInfo(DiffRow.Tag.EQUAL, -1, "Expected", "Actual"))

        for (index in diffRows.indices) {
            // Checked before each row, so with maxDiffLines 10 the marker is added on the first
            // row after the tenth non-equal one.
            if (diffLinesCount >= maxDiffLines) {
                outputLines.add(DiffLineInfo(DiffRow.Tag.EQUAL, -1, "... <max diff lines is $maxDiffLines> ...", "... <max diff lines is $maxDiffLines> ..."))
                break
            }

            val diffRow = diffRows[index]

            // A row is kept if any row in a window of linesDelta on each side is non-equal,
            // including the row itself. With linesDelta 1, row 0 checks rows 0..1.
            val isSurroundedByModified = (max(0, index - linesDelta) .. min(index + linesDelta, diffRows.size - 1))
                .any { diffRows[it].tag != DiffRow.Tag.EQUAL }

            if (isSurroundedByModified) {
                areLastEqual = false
                when (val tag = diffRow.tag) {
                    DiffRow.Tag.DELETE -> outputLines.add(DiffLineInfo(tag, index, expected[expectedLineNumber], ""))
                    DiffRow.Tag.INSERT -> outputLines.add(DiffLineInfo(tag, index, "", actual[actualLineNumber]))
                    else -> outputLines.add(DiffLineInfo(tag, index, expected[expectedLineNumber], actual[actualLineNumber]))
                }
            }
            else if (!areLastEqual) {
                // Only the first skipped row in a run adds a marker; later rows in that run find
                // areLastEqual already true.
                areLastEqual = true
                outputLines.add(DiffLineInfo(DiffRow.Tag.EQUAL, -1, "...", "..."))
            }

            if (diffRow.tag != DiffRow.Tag.DELETE) {
                actualLineNumber++
            }

            if (diffRow.tag != DiffRow.Tag.INSERT) {
                expectedLineNumber++
            }

            if(diffRow.tag != DiffRow.Tag.EQUAL) {
                diffLinesCount++
            }
        }
        return outputLines
    }

    private fun buildStringDiff(lines: List<DiffLineInfo>): String {
        // lines always starts with the header row, so first() has an element, and the header
        // counts toward the column width.
        val maxExpectedNumberOfCharacters = lines.drop(1)
            .fold(lines.first().expectedLine.count() ) { max, line ->
                if (max < line.expectedLine.count()) line.expectedLine.count() else max
        }

        // Rows are added in increasing index order, so the last numbered row has the widest
        // number. Lines that differ only in their line ends give no numbered row.
        val maxNumberOfDigits = (lines.lastOrNull { it.number != -1 }?.number ?: 0)
            .toString().count()

        return buildString {
            for (it in lines) {
                val lineTag = when (it.tag) {
                    DiffRow.Tag.INSERT -> "+"
                    DiffRow.Tag.DELETE -> "-"
                    DiffRow.Tag.CHANGE -> "~"
                    DiffRow.Tag.EQUAL -> " "
                }
                // The number shown is the diff row index, counted from 0; header and marker rows
                // get a blank cell.
                val lineNumber = if (it.number >= 0) it.number.toString() else ""
                append(
                    lineNumber.padEnd(maxNumberOfDigits + 1)
                            + lineTag
                            + " | "
                            + it.expectedLine.padEnd(maxExpectedNumberOfCharacters)
                            + " | "
                            + it.actualLine
                )
                append('\n')
            }
        }
    }

    /**
     * number is -1 for header and marker rows and the diff row index otherwise.
     */
    private data class DiffLineInfo(val tag: DiffRow.Tag, val number: Int, val expectedLine: String, val actualLine: String)
}
