// Stand-in for the protocol's per-project model (host code, not fetched): the root that a project's
// protocol extensions hang on, one instance of each, and the collaboration extension of active clients.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.util.reactive.ViewableMap
import java.util.concurrent.ConcurrentHashMap

class ProjectModel {
  private val extensions = ConcurrentHashMap<Class<*>, Any>()

  fun <T : Any> getOrCreateExtension(extensionClass: Class<T>, create: () -> T): T =
    extensionClass.cast(extensions.computeIfAbsent(extensionClass) { create() })
}

/** The clients active in the project, by client id, with the file each works in. */
class CwmActiveClientsModel {
  val activeClients = ViewableMap<String, String>()
}

val ProjectModel.cwmActiveClientsModel: CwmActiveClientsModel
  get() = getOrCreateExtension(CwmActiveClientsModel::class.java) { CwmActiveClientsModel() }
