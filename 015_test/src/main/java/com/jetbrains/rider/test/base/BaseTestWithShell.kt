/*
 * Shares one running application across a TestNG suite and brackets each test class and method
 * with environment setup and teardown. Before the suite, the NuGet test cache is reset, backend
 * profiling is optionally set up, and the application is started. After the suite, memory usage is
 * asserted, used NuGets are dumped and system properties are logged, and only then is the
 * application stopped. Each class applies and later resets registry keys, advanced settings, the
 * frame viewer flag and optional frontend profiling from overridable properties. After each
 * method, a failed test's solution state may be saved and the work directory deleted.
 */
package com.jetbrains.rider.test.base

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.platform.diagnostics.LogTraceScenario
import com.jetbrains.rdclient.testFramework.isUnderTeamCity
import com.jetbrains.rider.test.BaseIntegrationTest
import com.jetbrains.rider.test.environment.resetNuGetTestCacheFolder
import com.jetbrains.rider.test.facades.TestApiScopes
import com.jetbrains.rider.test.facades.application.ApplicationApiFacade
import com.jetbrains.rider.test.facades.application.RiderApplicationApiFacade
import com.jetbrains.rider.test.facades.settings.BackendSettingsApiFacade
import com.jetbrains.rider.test.facades.settings.RiderBackendSettingsApiFacade
import com.jetbrains.rider.test.framework.TestFrameworkSettings
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.framework.advancedSettings.AdvancedSettingsList
import com.jetbrains.rider.test.framework.advancedSettings.RiderTestAdvancedSettingsManager
import com.jetbrains.rider.test.framework.advancedSettings.TestAdvancedSettingsManager
import com.jetbrains.rider.test.framework.nugetFbManager.DefaultNuGetFallbackFolderManager
import com.jetbrains.rider.test.framework.nugetFbManager.NuGetFallbackFolderManager
import com.jetbrains.rider.test.framework.profiling.RiderProfilingManager
import com.jetbrains.rider.test.framework.registrySettings.RiderTestRegistryPropertiesManager
import com.jetbrains.rider.test.framework.registrySettings.TestRegistryPropertiesManager
import com.jetbrains.rider.test.logging.RiderTestLogManager
import com.jetbrains.rider.test.logging.TraceSettings
import com.jetbrains.rider.test.scriptingApi.SuspiciousProcessCleanupPolicy
import com.jetbrains.rider.test.scriptingApi.assertMemoryUsage
import com.jetbrains.rider.test.scriptingApi.cleanupSuspiciousProcesses
import java.time.Duration
import org.testng.ITestResult
import org.testng.annotations.AfterClass
import org.testng.annotations.AfterMethod
import org.testng.annotations.AfterSuite
import org.testng.annotations.BeforeClass
import org.testng.annotations.BeforeSuite

abstract class BaseTestWithShell : BaseIntegrationTest(),
    TestApiScopes.Application,
    TestApiScopes.BackendSettings {

    /**
     * Trace scenarios and categories are read only when testLogManager is first used, so overrides
     * in subclasses take effect.
     */
    open val traceScenarios: Set<LogTraceScenario> = emptySet()
    open val traceCategories: List<String> = emptyList()

    val profilingManager by lazy { RiderProfilingManager(testProcessor) }

    /**
     * This is lazy because base-class construction runs before subclass property initializers, so
     * an eager read would miss the overridden trace settings.
     */
    override val testLogManager: RiderTestLogManager by lazy { RiderTestLogManager(TraceSettings(traceScenarios, traceCategories)) }

    val logger: Logger by lazy {  Logger.getInstance(javaClass) }

    private val registryPropertiesManager: TestRegistryPropertiesManager by lazy { RiderTestRegistryPropertiesManager() }
    /**
     * Registry key to value pairs applied before each test class through the registry manager and
     * reset after it.
     */
    open val registrySetting: Map<String, String> = emptyMap()

    /**
     * No dependsOnMethods links the class-level hooks, so TestNG decides the relative order of
     * these setup methods.
     */
    @BeforeClass
    fun setCustomRegistryKeys() {
        registryPropertiesManager.setCustomRegistryKeys(registrySetting)
    }

    @AfterClass
    fun resetCustomRegistryKeys() {
        registryPropertiesManager.resetCustomRegistryKeys()
    }

    private val advancedSettingsManager: TestAdvancedSettingsManager by lazy { RiderTestAdvancedSettingsManager() }
    open val advancedSettings: AdvancedSettingsList = AdvancedSettingsList()

    @BeforeClass
    fun setAdvancedSettings() {
        advancedSettingsManager.setAdvancedSettings(advancedSettings)
    }

    @AfterClass
    fun resetAdvancedSettings() {
        advancedSettingsManager.resetAdvancedSettings()
    }

    open val frameViewerPluginEnabled: Boolean = false

    @BeforeClass
    fun setFrameViewerAvailability() {
        // The key is written only if the registry already defines it, so builds without the frame
        // viewer key are left unchanged.
        if (registryPropertiesManager.hasRegistryKey("frame.viewer.plugin.enabled")) {
            registryPropertiesManager.setCustomRegistryKeys(mapOf("frame.viewer.plugin.enabled" to "$frameViewerPluginEnabled"))
        }
    }

    @AfterClass
    fun resetFrameViewerAvailability() {
        if (registryPropertiesManager.hasRegistryKey("frame.viewer.plugin.enabled")) {
            // After the class, the key is set to "false" whatever frameViewerPluginEnabled was.
            registryPropertiesManager.setCustomRegistryKeys(mapOf("frame.viewer.plugin.enabled" to "false"))
        }
    }

    open val nuGetFallbackFolderManager: NuGetFallbackFolderManager by lazy {
        // The manager is built from testDataStorage and testWorkDirectoryStorage, and
        // dumpUsedNugets reads it at suite end.
        DefaultNuGetFallbackFolderManager(testDataStorage, testWorkDirectoryStorage)
    }

    @BeforeSuite
    @Suppress("UNUSED")
    fun cleanUpGlobalCacheDir() {
        resetNuGetTestCacheFolder()
    }

    /**
     * Because alwaysRun is set, the used NuGets are dumped even when earlier configuration or
     * tests failed.
     */
    @AfterSuite(alwaysRun = true)
    @Suppress("UNUSED")
    fun dumpUsedNugets() {
        nuGetFallbackFolderManager.dumpUsedNugets()
    }

    override val applicationApiFacade: ApplicationApiFacade by lazy { RiderApplicationApiFacade(Duration.ofMinutes(2)) }

    @BeforeSuite(alwaysRun = true)
    @Suppress("UNUSED")
    fun initEnvironmentAndApplication() {
        // Backend profiling is set up before the environment is initialized and the application is
        // started.
        if (TestFrameworkSettings.Profiling.enableBackendProfiling)
            profilingManager.setupBackendProfiling()

        applicationApiFacade.initEnvironment()
        applicationApiFacade.startApplication()
    }

    @AfterSuite(alwaysRun = true)
    @Suppress("UNUSED")
    fun assertSuiteMemoryUsage() {
        assertMemoryUsage()
    }

    /**
     * dependsOnMethods makes the memory assertion, NuGet dump and property logging finish while
     * the application is still running, and alwaysRun lets the stop happen even if one of them
     * failed.
     */
    @AfterSuite(dependsOnMethods = ["assertSuiteMemoryUsage", "dumpUsedNugets", "logSystemProperties"], alwaysRun = true)
    @Suppress("UNUSED")
    fun shutdownApplication() {
        applicationApiFacade.stopApplication()
        // Process cleanup with the FULL policy happens only on TeamCity.
        if (isUnderTeamCity())
            cleanupSuspiciousProcesses(SuspiciousProcessCleanupPolicy.FULL)
    }

    override val backendSettingsApiFacade: BackendSettingsApiFacade by lazy { RiderBackendSettingsApiFacade() }

    @AfterMethod(alwaysRun = true)
    @Suppress("UNUSED")
    fun cleanUpWorkDirectory(result: ITestResult) {
        // State is saved only for a failed test that its execution plan marked to run and whose
        // @Solution has saveOnFailure set.
        if (!result.isSuccess && testMethod.executionPlan.shouldRun) {
            val solution = testMethod.solution
            if (solution != null && solution.saveOnFailure) {
                storeCurrentSolutionState()
            }
        }

        // Deletion comes after saving, so the saved state is taken before the directory is
        // removed.
        if (cleanTestWorkDirectory && testWorkDirectory.exists()) {
            testWorkDirectory.deleteRecursively()
        }
    }

    @AfterSuite(alwaysRun = true)
    @Suppress("UNUSED")
    fun logSystemProperties() {
        // With no additional registry keys configured nothing is logged; otherwise every system
        // property is logged, sorted by key name.
        if (TestFrameworkSettings.additionalRegistryKeys.isEmpty()) {
            return
        }
        val registrySettings = StringBuilder()
        registrySettings.appendLine("Used system registry settings:")
        System.getProperties().entries.sortedBy { it.key.toString() }.forEach {
            registrySettings.appendLine("${it.key}: ${it.value}")
        }
        frameworkLogger.info(registrySettings.toString())
    }

    @BeforeClass
    @Suppress("UNUSED")
    fun startProfiling() {
        // Frontend profiling spans a whole test class; the stop hook has alwaysRun set, while this
        // start hook does not.
        if (TestFrameworkSettings.Profiling.enableFrontendProfiling)
            profilingManager.startFrontendProfiling()
    }

    @AfterClass(alwaysRun = true)
    @Suppress("UNUSED")
    fun stopProfiling() {
        if (TestFrameworkSettings.Profiling.enableFrontendProfiling)
            profilingManager.stopFrontendProfiling()
    }
}
