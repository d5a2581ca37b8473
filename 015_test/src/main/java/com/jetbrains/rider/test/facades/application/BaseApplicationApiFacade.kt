/*
 * Drives the test application's lifecycle: environment setup, startup against a backend directory,
 * and shutdown. initEnvironment and startApplication wrap the overridable doInitEnvironment and
 * doStartApplication in catchAndReportError, so any throwable there prints an error service
 * message and ends the process with exit code 1. The only state kept between calls is the
 * TestApplicationManager, whose absence marks the first start. stopApplication only warns about
 * projects still open before asking the application, if one exists, to exit.
 */
package com.jetbrains.rider.test.facades.application

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.newvfs.persistent.PersistentFS
import com.intellij.openapi.vfs.newvfs.persistent.PersistentFSImpl
import com.intellij.testFramework.TestApplicationManager
import com.intellij.util.ExceptionUtil
import com.intellij.util.application
import com.jetbrains.rd.platform.util.applicationEx
import com.jetbrains.rd.platform.util.applicationOrNull
import com.jetbrains.rider.RiderEnvironment
import com.jetbrains.rider.test.PluginsValidator
import com.jetbrains.rider.test.RiderBackend
import com.jetbrains.rider.test.SolutionCaches
import com.jetbrains.rider.test.TestDirectories
import com.jetbrains.rider.test.framework.flushQueues
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.framework.ideaRunTestsWithBundledPlugins
import com.jetbrains.rider.test.framework.waitForBackendShellWillBeLoaded
import com.jetbrains.rider.test.protocol.testProtocolHost

import java.nio.file.Path
import java.time.Duration

import jetbrains.buildServer.messages.serviceMessages.Message

import kotlin.system.exitProcess

/**
 * Main usages - initialization, shutdown
 */
abstract class BaseApplicationApiFacade(private val backendShellLoadTimeout: Duration) : ApplicationApiFacade {
    // Application launch-related staff
    private var ourTestApplicationManager: TestApplicationManager? = null

    override fun initEnvironment() {
        catchAndReportError("initEnvironment") {
            doInitEnvironment()
        }
    }

    override fun startApplication() {
        catchAndReportError("startApplication") {
            // The backend shell wait timeout is the one given to the constructor.
            doStartApplication(RiderBackend.getRiderBackendDir(), backendShellLoadTimeout)
        }
    }

    override fun stopApplication() {
        checkOpenedProjects()

        applicationOrNull?.exit()
    }

    protected open fun doInitEnvironment() {
        TestDirectories.cleanupOldTestData()
    }

    protected open fun doStartApplication(customRiderBackendPath: Path, backendShellLoadTimeout: Duration) {
        setUpHostBinEnvVar(customRiderBackendPath.toAbsolutePath().toString())

        System.setProperty("NO_FS_ROOTS_ACCESS_CHECK", "true")

        // Read before the assignment below, so it is true only on the first start in this
        // instance; later starts skip the registry change and the persisted-content cleanup.
        val firstTime = ourTestApplicationManager == null
        ourTestApplicationManager = TestApplicationManager.getInstance()
        RiderEnvironment.applyEnvTraceCategories()

        if (firstTime) {
            Registry.get("directory.access.checker.enabled").setValue(false)

            (PersistentFS.getInstance() as? PersistentFSImpl)?.cleanPersistedContents()
        }

        flushQueues()
        applicationEx.isSaveAllowed = true

        // Blocks until the backend shell has loaded or the timeout runs out, then turns off
        // persisting solution caches.
        waitForBackendShellWillBeLoaded(backendShellLoadTimeout, application.testProtocolHost)
        SolutionCaches.persistSolutionCaches(false)

        if (ideaRunTestsWithBundledPlugins) {
            PluginsValidator.validateLoadedPlugins()
        }
    }

    /**
     * Never returns on failure: the stage name goes into the message text and the full stack trace
     * into its details before the JVM exits.
     */
    private fun catchAndReportError(stage: String, action: () -> Unit) {
        try {
            action()
        } catch (ex: Throwable) {
            val message = Message("CRITICAL PROBLEM: Failed $stage", "ERROR", ExceptionUtil.getThrowableText(ex))
            println(message)
            exitProcess(1)
        }
    }

    protected fun checkOpenedProjects() {
        applicationOrNull?.run {
            // Open projects are only logged, as name and base path joined by semicolons; nothing
            // is closed, and with no application or no ProjectManager created yet there is no
            // check.
            ProjectManager.instanceIfCreated?.openProjects?.takeIf { it.isNotEmpty() }?.let { openProjects ->
                frameworkLogger.warn("[AfterSuite] There are opened projects on app shutdown: ${openProjects.joinToString(";") { "${it.name}: ${it.basePath}" }}")
            }
        }
    }

    private fun setUpHostBinEnvVar(customRiderBackendPath: String) {
        val hostBinEnvVar = System.getenv("RESHARPER_HOST_BIN")
        if (hostBinEnvVar.isNullOrEmpty() && PluginManagerCore.isRunningFromSources()) {
            // Use custom directory
            RiderEnvironment.customHostBinDirectory = customRiderBackendPath
        } else {
            println("Use host from RESHARPER_HOST_BIN=$hostBinEnvVar")
        }
    }
}
