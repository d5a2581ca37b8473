// Stand-in for the remote-UI protocol's balloon model (host code, not fetched): the balloons a client shows by id,
// each with its content, settings and where it points (a screen point or a place in an editor); the client asks to
// hide one with its result, the host asks it to lay one out again.
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableMap

enum class BePopupPosition { Above, Below, Left, Right }

abstract class BePopupPositionContext(val position: BePopupPosition?)
class BePopupPositionScreenContext(val x: Int, val y: Int, position: BePopupPosition?) : BePopupPositionContext(position)
open class BePopupPositionEditorContext(val controlId: TextControlId, position: BePopupPosition?) : BePopupPositionContext(position)
class BeEditorAnchor(val line: Int, val column: Int, val leansForward: Boolean)
class BePopupPositionEditorAnchorContext(val anchor: BeEditorAnchor, controlId: TextControlId, position: BePopupPosition?) :
  BePopupPositionContext(position)
class BePopupPositionEditorGutterContext(val line: Int, val x: Int, val controlId: TextControlId, position: BePopupPosition?) :
  BePopupPositionContext(position)

class BeBalloonSettings(val title: String?)

/** A signal without a value. */
class VoidSignal : Signal<Unit>() {
  fun fire() = fire(Unit)
}

class BeBalloon(val control: BeControl, val settings: BeBalloonSettings) {
  val context = OptProperty<BePopupPositionContext>()
  val hideWithResult = Signal<Boolean>()
  val updateLayout = VoidSignal()
}

class BePopupUiModel {
  val beBalloons = ViewableMap<Int, BeBalloon>()
}
