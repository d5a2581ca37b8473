/*
 * Turns Lux protocol events (key, mouse, input method and window) into AWT events aimed at a given
 * window and dispatches them on the IDE event queue. The public entry converts through
 * convertLxEvent, which picks a fromLx overload by event kind and, for window events, resolves the
 * window reference to a live Window. Before dispatch it applies side effects by event kind:
 * focus-peer updates, mouse-info tracking, a cursor refresh on enter, and a one-character
 * selection for some input method events. Conversion yielding null stops everything and returns
 * null.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE") // sun.awt.AWTAccessor: the IDE exports java.desktop/sun.awt to its plug-ins

package com.jetbrains.rdserver.lux.util

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.openapi.wm.impl.FocusManagerImpl
import com.intellij.platform.impl.toolkit.IdeMouseInfoPeer
import com.intellij.platform.impl.toolkit.IdeToolkit
import com.intellij.util.application
import com.jetbrains.rd.ide.model.LxEvent
import com.jetbrains.rd.ide.model.LxIdeFrameRef
import com.jetbrains.rd.ide.model.LxInputMethodEvent
import com.jetbrains.rd.ide.model.LxKeyEvent
import com.jetbrains.rd.ide.model.LxLuxWindowRef
import com.jetbrains.rd.ide.model.LxMouseEventBase
import com.jetbrains.rd.ide.model.LxNonLuxWindowRef
import com.jetbrains.rd.ide.model.LxPopupWindowRef
import com.jetbrains.rd.ide.model.LxWindowEvent
import com.jetbrains.rd.platform.codeWithMe.lux.util.fromLx
import com.jetbrains.rdserver.lux.awt.peer.LuxWindowPeer
import com.jetbrains.rdserver.lux.services.LuxHostService
import com.jetbrains.rdserver.ui.popup.BackendBeAbstractPopup
import com.jetbrains.rdserver.unattendedHost.getControllerSessionOrNull
import java.awt.AWTEvent
import java.awt.Window
import java.awt.event.MouseEvent
import java.awt.event.WindowEvent
import javax.swing.text.JTextComponent
import sun.awt.AWTAccessor

object UnattendedHostEventHelper {
  /**
   * Fetched anew on every access rather than cached in the object.
   */
  private val hostService: LuxHostService
    get() = LuxHostService.getInstance()

  /**
   * Returns the exact AWTEvent it dispatched, or null when conversion produced none; refEvent only
   * affects mouse conversion.
   */
  fun convertAndDispatchLxEvent(
    session: ClientAppSession,
    lxEvent: LxEvent,
    target: java.awt.Window,
    refEvent: MouseEvent? = null,
  ) : AWTEvent? {
    val event = convertLxEvent(session.clientId, lxEvent, target, refEvent) ?: return null
    logger.trace { "[LUX_DEBUG] RemoteController: $lxEvent to $event" }

    if (event is WindowEvent) {
      val log = FocusManagerImpl.FOCUS_REQUESTS_LOG
      if (log.isDebugEnabled) {
        log.debug(
          "RemoteControlServer: Focus event: (query Registry.ick \"ide.cwm.redirect.focus.over.lux\") $event",
          null
        )
      }

      // With the flag off, focus is tracked directly on the toolkit peer: gained focus records
      // event.window, lost focus clears it to null, and other window event ids leave it unchanged.
      if (!Registry.`is`("ide.cwm.redirect.focus.over.lux")) {
        when (event.id) {
          WindowEvent.WINDOW_GAINED_FOCUS /*207*/ -> run {
            IdeToolkit.getInstance().keyboardFocusManagerPeer.setCurrentFocusedWindow(event.window)
          }

          WindowEvent.WINDOW_LOST_FOCUS /*208*/ -> run {
            IdeToolkit.getInstance().keyboardFocusManagerPeer.setCurrentFocusedWindow(null)
          }

          else -> {}
        }
      }
    }

    // Mouse events update the IDE mouse-info peer with the target before the queue sees them.
    if (event is MouseEvent) IdeMouseInfoPeer.processMouseEvent(event, target)
    if (event is MouseEvent && event.id == MouseEvent.MOUSE_ENTERED) {
      // The target's peer is taken as a LuxWindowPeer so the cursor changes as soon as the pointer
      // enters rather than on the next cursor update.
      val winPeer = AWTAccessor.getComponentAccessor().getPeer(target) as LuxWindowPeer
      winPeer.updateCursorImmediately() // force update cursor
    }
    // The selection is made before dispatch, so the input method event applies to a selection
    // ending at the caret; with the caret at 5, offsets 4 to 5 are selected.
    if (lxEvent is LxInputMethodEvent && lxEvent.selectPreviousCharacter) {
      selectPreviousCharacter(event.source)
    }
    IdeEventQueue.getInstance().dispatchEvent(event)
    return event
  }

  /**
   * Only IDE editor components and Swing text components are handled; any other source is ignored,
   * and a caret at offset 0 leaves the selection unchanged.
   */
  private fun selectPreviousCharacter(editorComponent: Any) {
    when (editorComponent) {
      is EditorComponentImpl -> {
        val impl = editorComponent.editor
        val offset = impl.caretModel.offset

        if (offset > 0) {
          impl.selectionModel.setSelection(offset - 1, offset)
        }
      }
      is JTextComponent -> {
        val caretOffset = editorComponent.caret.dot
        if (caretOffset > 0) {
          editorComponent.select(caretOffset - 1, caretOffset)
        }
      }
    }
  }

  /**
   * Unknown event kinds throw IllegalStateException through error instead of returning null.
   */
  private fun convertLxEvent(clientId: ClientId, e: LxEvent, target: Window, refEvent: MouseEvent?): AWTEvent? {
    return when (e) {
      is LxKeyEvent -> fromLx(e, clientId, target)
      is LxMouseEventBase -> fromLx(e, clientId, target, false, refEvent)
      is LxInputMethodEvent -> fromLx(e, clientId, target)
      is LxWindowEvent -> {
        // Maps a window reference to a Window: null stays null, IDE frame and non-Lux refs become
        // the last focused IDE window, Lux refs go through the host service adapter by id, and
        // popup refs go through the controller session.
        fromLx(e, clientId, target) {
          when (it) {
            null -> null
            is LxIdeFrameRef,
            is LxNonLuxWindowRef -> {
              IdeFocusManager.getGlobalInstance().lastFocusedIdeWindow
            }
            is LxLuxWindowRef -> hostService.getAdapter(it.id)?.window
            is LxPopupWindowRef -> {
              val controllerSession = getControllerSessionOrNull(application)
              val popupWindow = controllerSession?.let { session -> BackendBeAbstractPopup.getPopupWindow(it.id, session) }
              if (popupWindow != null)
                popupWindow
              else {
                // A missing popup is only logged; null is still returned to fromLx.
                logger.warn("Unable to fetch popup window from its Id ${it.id}")
                popupWindow
              }
            }
            else -> error("Unknown Lux window ref: $it")
          }
        }
      }
      else -> error("Unsupported event: $e")
    }
  }


  private val logger: Logger = Logger.getInstance(UnattendedHostEventHelper::class.java)

}
