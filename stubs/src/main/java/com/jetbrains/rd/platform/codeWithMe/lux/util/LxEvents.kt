// Stand-in for the split-mode Lux event conversions (host code, not fetched): the client's input events as AWT
// events on the host window they are for.
package com.jetbrains.rd.platform.codeWithMe.lux.util

import com.intellij.codeWithMe.ClientId
import com.jetbrains.rd.ide.model.LxInputMethodEvent
import com.jetbrains.rd.ide.model.LxKeyEvent
import com.jetbrains.rd.ide.model.LxMouseEventBase
import com.jetbrains.rd.ide.model.LxWindowEvent
import com.jetbrains.rd.ide.model.LxWindowRef
import java.awt.AWTEvent
import java.awt.Window
import java.awt.event.InputMethodEvent
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent
import java.awt.event.WindowEvent
import java.awt.font.TextHitInfo
import java.text.AttributedString

fun fromLx(event: LxKeyEvent, clientId: ClientId, target: Window): AWTEvent =
  KeyEvent(target.focusOwner ?: target, event.id, System.currentTimeMillis(), event.modifiers, event.keyCode, event.keyChar)

fun fromLx(event: LxMouseEventBase, clientId: ClientId, target: Window, popupTrigger: Boolean, refEvent: MouseEvent?): AWTEvent =
  MouseEvent(target, event.id, refEvent?.`when` ?: System.currentTimeMillis(), event.modifiers, event.x, event.y, refEvent?.clickCount ?: 1, popupTrigger)

fun fromLx(event: LxInputMethodEvent, clientId: ClientId, target: Window): AWTEvent =
  InputMethodEvent(target.focusOwner ?: target, InputMethodEvent.INPUT_METHOD_TEXT_CHANGED, AttributedString(event.text).iterator,
                   event.text.length, TextHitInfo.leading(event.text.length), null)

fun fromLx(event: LxWindowEvent, clientId: ClientId, target: Window, opposite: (LxWindowRef?) -> Window?): AWTEvent =
  WindowEvent(target, event.id, opposite(event.opposite))
