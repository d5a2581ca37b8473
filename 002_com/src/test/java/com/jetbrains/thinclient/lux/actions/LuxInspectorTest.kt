package com.jetbrains.thinclient.lux.actions

import com.jetbrains.rd.ide.model.LxEvent
import com.jetbrains.rd.ide.model.LxKeyEvent
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.thinclient.lux.LuxEventSynchronizer
import javax.swing.DefaultListModel
import javax.swing.JLabel
import kotlin.test.Test
import kotlin.test.assertEquals

class LuxInspectorTest {
  @Test
  fun `inspector lists events sent while registered and follows the picked component`() {
    val lifetime = LifetimeDefinition()
    val synchronizer = LuxEventSynchronizer {}
    val events = DefaultListModel<LxEvent>()
    synchronizer.addListener(lifetime, LuxInspectorRegistrationListener(events))
    synchronizer.sendEvent(LxKeyEvent(400, 0, 'a', 0))
    lifetime.terminate()
    synchronizer.sendEvent(LxKeyEvent(400, 0, 'b', 0))
    assertEquals(listOf('a'), (0 until events.size()).map { (events[it] as LxKeyEvent).keyChar })

    val dialog = LuxInspectorDialog()
    val told = mutableListOf<Boolean>()
    LuxInspectorSelectedComponentPredicate(dialog).addListener { told.add(it) }
    dialog.selectedComponent.set(JLabel())
    dialog.selectedComponent.set(null)
    assertEquals(listOf(true, false), told)
  }
}
