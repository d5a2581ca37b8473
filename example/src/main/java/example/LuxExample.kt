package example

import com.jetbrains.rd.ide.model.LxEvent
import com.jetbrains.rd.ide.model.LxKeyEvent
import com.jetbrains.rd.ide.model.LxMouseEventBase
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.thinclient.lux.LuxEventSynchronizer
import com.jetbrains.thinclient.lux.actions.LuxInspectorDialog
import com.jetbrains.thinclient.lux.actions.LuxInspectorRegistrationListener
import com.jetbrains.thinclient.lux.actions.LuxInspectorSelectedComponentPredicate
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent
import javax.swing.DefaultListModel
import javax.swing.JLabel

/** Part 002: the Lux inspector lists the input events the frontend sends and follows the component picked in it. */
object LuxExample {
  fun inspector(keys: List<String>) {
    val lifetime = LifetimeDefinition()
    val sentToHost = mutableListOf<LxEvent>()
    val synchronizer = LuxEventSynchronizer { sentToHost.add(it) }
    val eventModel = DefaultListModel<LxEvent>()
    synchronizer.addListener(lifetime, LuxInspectorRegistrationListener(eventModel))
    synchronizer.sendEvent(LxMouseEventBase(MouseEvent.MOUSE_CLICKED, 10, 20, 0))
    keys.forEach { synchronizer.sendEvent(LxKeyEvent(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, it.first(), 0)) }
    lifetime.terminate()
    synchronizer.sendEvent(LxKeyEvent(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, '!', 0))
    println("sent to host: ${sentToHost.size}, listed by the inspector: ${eventModel.size()}")
    for (i in 0 until eventModel.size()) println("  ${describe(eventModel[i])}")

    val dialog = LuxInspectorDialog()
    val predicate = LuxInspectorSelectedComponentPredicate(dialog)
    predicate.addListener { println("  predicate told: $it") }
    println("component selected: ${predicate()}")
    dialog.selectedComponent.set(JLabel("picked"))
    println("component selected: ${predicate()}")
    dialog.selectedComponent.set(null)
  }

  private fun describe(event: LxEvent) = when (event) {
    is LxKeyEvent -> "key typed '${event.keyChar}'"
    is LxMouseEventBase -> "mouse ${event.id} at ${event.x},${event.y}"
    else -> event.toString()
  }
}
