/*
 * Keeps profiling configuration state per project, refreshing it from the protocol model. It
 * reacts when the model's configuration trees change or when the service's run-configuration OS
 * and runtime value changes.
 */
package com.jetbrains.dotProfiler.configurations

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.DotProfilingConfigurationsHost

@Service(Service.Level.PROJECT)
class ProfilingConfigurationsManager : LifetimedService() {

  // Keeps the project's manager in sync with the configuration trees of the protocol model.
  class ProtocolListener : SolutionExtListener<DotProfilingConfigurationsHost> {
    override fun extensionCreated(lifetime: Lifetime, session: ClientProjectSession, model: DotProfilingConfigurationsHost) {
      // Looks up the one manager for this session's project, so every subscription below updates
      // that instance.
      val service =  session.project.service<ProfilingConfigurationsManager>()

      // The handler is bound to the extension's lifetime and stops once that lifetime ends.
      model.allConfigurationsTree.advise(lifetime) {
        service.updateConfigurationsNullable(model)
      }

      // A change to the OS and runtime value refreshes two things: the full configuration list
      // here and the active configuration below, through separate subscriptions.
      service.runConfigurationOsAndRuntime.advise(lifetime) {
        service.updateConfigurationsNullable(model)
      }

      service.runConfigurationOsAndRuntime.advise(lifetime) {
        service.updateActiveRuntimeProfileConfiguration(model)
      }

      model.activeConfigurationsTree.advise(lifetime) {
        service.updateActiveRuntimeProfileConfiguration(model)
      }
    }
  }

}
