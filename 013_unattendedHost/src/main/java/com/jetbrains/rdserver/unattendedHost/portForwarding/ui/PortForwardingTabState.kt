package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedDirectPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedExposedPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedReversePortUiData

data class PortForwardingTabState(
  var isSaving: Boolean = false,
  val hasPorts: Property<Boolean> = Property(false),
  val selectedPort: Property<ForwardedPortUiData?> = Property(null),
  val reverseForwardPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
  val directForwardPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
  val exposedPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
  val allForwardedPorts: ViewableList<ForwardedPortUiData> = ViewableList(), // Kombinierte Liste aller Teillisten

  val isRemote: Property<Boolean>  = Property(false),
  val hasUnsavedChanges: OptProperty<Boolean> = OptProperty(false),
  var hasNoInputErrors: Property<Boolean> = Property(true)
) {
  val allListsForForwardedPorts: List<ViewableList<ForwardedPortUiData>> = listOf(reverseForwardPorts, directForwardPorts, exposedPorts)

  init {
    allListsForForwardedPorts.forEach { list ->
      // Beobachtet Änderungen in allen Listen und aktualisiert die kombinierte Liste
      list.advise(Lifetime.eternal) {
        updateAllForwardedPortsList()
      }
    }
  }

  // Hilfsmethode zum Entfernen eines Ports über seine globale Position in der kombinierten Liste.
  fun removeForwardedPortAt(index: Int): ForwardedPortUiData? {
    var currentIndex = index
    for (list in allListsForForwardedPorts) {
      if (currentIndex < list.size) {
        return list.removeAt(currentIndex)
      }
      currentIndex -= list.size
    }
    return null // Index außerhalb der Grenzen
  }

  // Fügt einen Port zur korrekten, typisierten Liste hinzu.
  fun addForwardedPort(portData: ForwardedPortUiData) {
    val targetList = findTargetForwardedPortsList(portData)
    targetList.add(portData)
  }

  // Fügt mehrere Ports hinzu (nutzt die obige Methode).
  fun addForwardedPorts(portsData: List<ForwardedPortUiData>) {
    portsData.forEach { addForwardedPort(it) }
  }

  // Entfernt einen spezifischen Port aus der korrekten, typisierten Liste.
  fun removeForwardedPort(portData: ForwardedPortUiData) {
    val targetList = findTargetForwardedPortsList(portData)
    targetList.remove(portData)
  }

  // Kapselt die Logik zur Bestimmung der Ziel-ViewableList für einen gegebenen Port.
  private fun findTargetForwardedPortsList(portUiData: ForwardedPortUiData): ViewableList<ForwardedPortUiData> {
    return when {
      portUiData is ForwardedReversePortUiData -> reverseForwardPorts
      portUiData is ForwardedExposedPortUiData -> exposedPorts
      portUiData is ForwardedDirectPortUiData -> directForwardPorts
      else -> throw IllegalStateException("Unknown ForwardedPortUiData type: ${portUiData::class.java.simpleName}")
    }
  }

  // Aktualisiert die kombinierte Liste aller weitergeleiteten Ports.
  // Wird aufgerufen, wenn sich eine der Teillisten ändert.
  private fun updateAllForwardedPortsList() {
    allForwardedPorts.clear()
    allForwardedPorts.addAll(reverseForwardPorts)
    allForwardedPorts.addAll(directForwardPorts)
    allForwardedPorts.addAll(exposedPorts)
  }


  override fun toString(): String {
    return "PortForwardingTabState(isSaving=$isSaving, " +
           "hasPorts=$hasPorts, " +
           "selectedPort=$selectedPort, " +
           "reverseForwardPorts=$reverseForwardPorts, " +
           "directForwardPorts=$directForwardPorts, " +
           "exposedPorts=$exposedPorts, " +
           "allForwardedPorts=$allForwardedPorts, " +
           "isRemote=$isRemote, " +
           "hasUnsavedChanges=$hasUnsavedChanges, " +
           "hasNoInputErrors=$hasNoInputErrors)"
  }
}
