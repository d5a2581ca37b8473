/*
 * Starts and stops the test protocol under one nested lifetime. setUpProtocol ends any live
 * earlier lifetime, sets global protocol flags and creates a new lifetime. For each backend host
 * that appears, it waits for the backend on the dispatch thread and then calls the overridable
 * setUpProtocolHost hook. tearDownProtocol flushes queues, checks modalities, restores the
 * sync-call timeout flag and terminates the lifetime, so calls are expected in set-up then
 * tear-down order.
 */
package com.jetbrains.rider.test.facades.protocol

import com.intellij.ide.GeneralSettings
import com.intellij.openapi.application.ModalityState
import com.intellij.util.application
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.reactive.viewNotNull
import com.jetbrains.rdclient.protocol.IPermittedModalities
import com.jetbrains.rdclient.protocol.PermittedModalitiesImpl
import com.jetbrains.rider.protocol.IProtocolHost
import com.jetbrains.rider.protocol.IProtocolHostWithBackend
import com.jetbrains.rider.protocol.ProtocolManager
import com.jetbrains.rider.protocol.protocolManager
import com.jetbrains.rider.test.framework.flushQueues
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.framework.waitBackend
import com.jetbrains.rider.test.framework.waitForBackendShellWillBeLoaded
import com.jetbrains.rider.test.settings.TestSettingsInstance
import java.time.Duration

open class DefaultProtocolApiFacade : ProtocolApiFacade {
  private var myProtocolLifetimeDefinition: LifetimeDefinition? = null
  /**
   * This throws if read before setUpProtocol or after a failed set-up has cleared the field.
   */
  override val protocolLifetimeDefinition: LifetimeDefinition
    get() = myProtocolLifetimeDefinition!!

  /**
   * This hook is called once per backend host, after the backend is ready; by default it does
   * nothing.
   */
  open fun setUpProtocolHost(host: IProtocolHost, testSettings: TestSettingsInstance) {

  }

  override fun setUpProtocol(testSettings: TestSettingsInstance) {
    // After tearDownProtocol the lifetime is already terminated but not cleared, so this check
    // skips terminating it a second time.
    if (myProtocolLifetimeDefinition?.isAlive == true) {
      myProtocolLifetimeDefinition?.terminate(true)
    }

    ProtocolManager.onlyOneProcess = !testSettings.allowMultipleBackends
    RdCall.respectSyncCallTimeouts = false

    frameworkLogger.info("Starting protocol...")

    myProtocolLifetimeDefinition = Lifetime.eternal.createNested()

    try {
      // The steps run in order: the shell is loaded (60-second limit), the backend is ready, then
      // the hook applies host-specific setup.
      val runnable: (Lifetime, IProtocolHost) -> Unit = { lt, host ->
        waitForBackendShellWillBeLoaded(Duration.ofSeconds(60), host, lt)
        waitBackend(host, lifetime = lt)
        setUpProtocolHost(host, testSettings)
      }

      // The view fires for each non-null host with a lifetime scoped to that host, nested in the
      // protocol lifetime.
      application.protocolManager.protocolHosts.viewNotNull(protocolLifetimeDefinition.lifetime) { lt, host: IProtocolHostWithBackend ->
        if (!lt.isAlive) return@viewNotNull

        if (application.isDispatchThread()) {
          runnable(lt, host)
        } else {
          // Need to ensure protocol loop is pumped so that we can wait for the protocol to start up
          application.invokeAndWait({
            // The dispatch-thread call blocks on the backend, so protocol pumping must be
            // permitted under whatever modality is current.
            IPermittedModalities.getInstance().allowPumpProtocolUnderCurrentModality()
            runnable(lt, host)
          }, ModalityState.any())
        }
      }
    }
    catch (e: Throwable) {
      frameworkLogger.warn("Exception is thrown during protocol setup, " +
                           "terminating lifetime and rethrowing (${e.javaClass.name})")
      // The field is cleared so a later set-up starts fresh, and the getter then fails fast
      // instead of returning a dead lifetime.
      myProtocolLifetimeDefinition?.terminate()
      myProtocolLifetimeDefinition = null
      throw e
    }

    GeneralSettings.getInstance().confirmExit = false

    GeneralSettings.getInstance().isUseSafeWrite = false
  }

  override fun tearDownProtocol() {
    // Pending queues are flushed on the dispatch thread before checking that no modality is left
    // hanging.
    application.invokeAndWait { flushQueues() }
    PermittedModalitiesImpl.assertNoHungModalities()
    RdCall.respectSyncCallTimeouts = true
    myProtocolLifetimeDefinition?.terminate()
  }
}
