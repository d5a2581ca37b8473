// Written from its callers (BackendRemoteSettingsHost): a control that carries a Swing component of the host to the
// client as it is; the session lists the components it carries while their lifetime lives.
package com.jetbrains.rdserver.lux.util

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Component
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent

class BeDirectTransferControl(val component: Component, val dataContextComponent: JComponent?) : BeControl("directTransfer")

private val transferred = ConcurrentHashMap<ClientAppSession, MutableList<BeDirectTransferControl>>()

/** The components [session] carries now. */
fun directTransferControls(session: ClientAppSession): List<BeDirectTransferControl> = transferred[session].orEmpty().toList()

fun createDirectTransferComponent(lifetime: Lifetime, session: ClientAppSession, component: Component,
                                  dataContextComponent: JComponent? = null): BeControl {
  val control = BeDirectTransferControl(component, dataContextComponent)
  val list = transferred.computeIfAbsent(session) { CopyOnWriteArrayList() }
  list.add(control)
  lifetime.onTermination { list.remove(control) }
  return control
}
