// Stand-in for the split-mode Lux conversions (host code, not fetched): AWT geometry and cursors to the Lux
// model's values and back.
package com.jetbrains.rd.platform.codeWithMe.lux

import com.jetbrains.rd.ide.model.LxCursor
import com.jetbrains.rd.ide.model.LxPoint
import com.jetbrains.rd.ide.model.LxRectangle
import com.jetbrains.rd.ide.model.LxSize
import java.awt.Cursor
import java.awt.Dimension
import java.awt.Point
import java.awt.Rectangle

fun LxSize.fromLx(): Dimension = Dimension(width, height)
fun LxCursor.fromLx(): Cursor = Cursor.getPredefinedCursor(type)
fun fromLx(rectangle: LxRectangle): Rectangle = Rectangle(rectangle.x, rectangle.y, rectangle.width, rectangle.height)
fun Point.toLx(): LxPoint = LxPoint(x, y)
fun Dimension.toLx(): LxSize = LxSize(width, height)
