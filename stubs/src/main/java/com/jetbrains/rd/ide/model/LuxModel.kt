// Stand-in for the protocol model of the remote UI's panels (host code, not fetched): a panel's sizes, place,
// cursor and visibility as properties both sides set and follow, its embedded local components, its draw
// operations and the input events the frontend sends.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.RdCall
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList

data class LxSize(val width: Int, val height: Int)
data class LxPoint(val x: Int, val y: Int)
data class LxRectangle(val x: Int, val y: Int, val width: Int, val height: Int)
data class LxCursor(val type: Int)
data class LxGraphicsConfiguration(val scale: Double, val bounds: LxRectangle)

enum class LuxLayoutSource { Frontend, Backend }

/** The draw commands of one panel, sent by the host. */
class LxGraphics(val operations: ViewableList<LxDrawOperation> = ViewableList())

abstract class LxDrawCommand
class LxDrawTextCommand(val text: String, val x: Int, val y: Int) : LxDrawCommand()
class LxFillRectCommand(val rect: LxRectangle) : LxDrawCommand()
class LxDrawOperation(val command: LxDrawCommand)

abstract class LxLocalComponent(val location: String?) {
  val bounds = Property(LxRectangle(0, 0, 0, 0))
  val visible = Property(true)
}

class LxLocalBeControl(val control: Any) : LxLocalComponent(null)

open class LxPanel(val rdid: Long, val location: String?, val layoutSource: LuxLayoutSource, val requestRepaint: RdCall<Unit, Unit>) {
  val visible = OptProperty<Boolean>()
  val minimumSize = Property(LxSize(0, 0))
  val maximumSize = Property(LxSize(Int.MAX_VALUE, Int.MAX_VALUE))
  val preferredSize = Property(LxSize(0, 0))
  val cursor = Property(LxCursor(0))
  val position = OptProperty<LxPoint>()
  val size = OptProperty<LxSize>()
  val graphicsConfiguration = OptProperty<LxGraphicsConfiguration>()
  val localComponents = ViewableList<LxLocalComponent>()
  val graphics = LxGraphics()
  override fun toString() = "LxPanel($location)"
}

class LxWindow(rdid: Long, location: String?, layoutSource: LuxLayoutSource, requestRepaint: RdCall<Unit, Unit>) :
  LxPanel(rdid, location, layoutSource, requestRepaint)

abstract class LxEvent
class LxKeyEvent(val id: Int, val keyCode: Int, val keyChar: Char, val modifiers: Int) : LxEvent()
open class LxMouseEventBase(val id: Int, val x: Int, val y: Int, val modifiers: Int) : LxEvent()
class LxInputMethodEvent(val text: String, val selectPreviousCharacter: Boolean) : LxEvent()
class LxWindowEvent(val id: Int, val opposite: LxWindowRef?) : LxEvent()

abstract class LxWindowRef
object LxIdeFrameRef : LxWindowRef()
object LxNonLuxWindowRef : LxWindowRef()
class LxLuxWindowRef(val id: Int) : LxWindowRef()
class LxPopupWindowRef(val id: Int) : LxWindowRef()
