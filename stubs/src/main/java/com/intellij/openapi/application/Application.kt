// Stand-in for the IDE platform's application (host code, not fetched): the application-level
// service container; UI work runs on the AWT event queue.
package com.intellij.openapi.application

import com.intellij.openapi.components.ComponentManager
import java.awt.EventQueue

open class Application : ComponentManager() {
  fun isDispatchThread(): Boolean = EventQueue.isDispatchThread()
  fun assertIsDispatchThread() = check(isDispatchThread()) { "Access is allowed from the UI thread only" }

  /** Internal mode (`-Didea.is.internal=true`). */
  val isInternal: Boolean get() = java.lang.Boolean.getBoolean("idea.is.internal")

  fun invokeLater(runnable: Runnable) = EventQueue.invokeLater(runnable)

  fun invokeAndWait(runnable: Runnable) {
    if (isDispatchThread()) runnable.run() else EventQueue.invokeAndWait(runnable)
  }

  /** The application's message bus. */
  val messageBus: com.intellij.util.messages.MessageBus = com.intellij.util.messages.MessageBus()

  fun executeOnPooledThread(runnable: Runnable): java.util.concurrent.Future<*> = java.util.concurrent.ForkJoinPool.commonPool().submit(runnable)

  /** Whether there is no display (java.awt.headless). */
  val isHeadlessEnvironment: Boolean get() = java.awt.GraphicsEnvironment.isHeadless()

  /** No write action runs on the stand-in host. */
  val isWriteActionPending: Boolean get() = false

  /** Exit requests are recorded; the host process is left to its caller. */
  @Volatile var exitRequested: Boolean = false
    private set

  fun exit(force: Boolean, exitConfirmed: Boolean, restart: Boolean) {
    exitRequested = true
  }

  fun exit() = exit(false, true, false)

  /** Modality is not modelled by the stand-in host: the runnable runs as with invokeAndWait. */
  fun invokeAndWait(runnable: Runnable, modalityState: ModalityState) = invokeAndWait(runnable)

  fun runWriteAction(action: Runnable) = invokeAndWait(action)

  fun <T> runWriteAction(computation: () -> T): T {
    var result: Result<T>? = null
    invokeAndWait { result = runCatching(computation) }
    return result!!.getOrThrow()
  }

  /** Documents are saved as they are written on the stand-in host; the count of save requests is kept. */
  @Volatile var saveAllRequests: Int = 0
    private set

  fun saveAll() { saveAllRequests++ }

  /** Set by the test application manager when it starts the application for tests. */
  @Volatile var isUnitTestMode: Boolean = false

  /** Writes run on the UI thread on the stand-in host. */
  val isWriteAccessAllowed: Boolean get() = isDispatchThread()

  fun <T> runReadAction(computation: () -> T): T = computation()

  private val applicationListeners = java.util.concurrent.CopyOnWriteArrayList<ApplicationListener>()

  /** Listeners are told of write actions until [parent] is disposed. */
  fun addApplicationListener(listener: ApplicationListener, parent: com.intellij.openapi.Disposable) {
    applicationListeners += listener
    com.intellij.openapi.util.Disposer.register(parent) { applicationListeners -= listener }
  }
}

object ApplicationManager {
  @Volatile
  private var application: Application? = null

  @JvmStatic
  fun getApplicationIfCreated(): Application? = application

  @JvmStatic
  fun getApplication(): Application = application ?: synchronized(this) { application ?: Application().also { application = it } }

  /** Sets the application, as the host does at startup. */
  @JvmStatic
  fun setApplication(app: Application) {
    application = app
  }
}
