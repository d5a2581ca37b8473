/*
 * Sets up the protocol before each test method from that method's @TestSettings, prepares NuGet
 * configs after it (enforced by dependsOnMethods), and tears the protocol down after every method.
 * Unlike the per-class base, each method can carry its own settings.
 */
package com.jetbrains.rider.test.base

import com.jetbrains.rider.test.annotations.TestSettings
import com.jetbrains.rider.test.enums.BuildTool
import com.jetbrains.rider.test.enums.Mono
import com.jetbrains.rider.test.facades.TestApiScopes
import com.jetbrains.rider.test.facades.protocol.ProtocolApiFacade
import com.jetbrains.rider.test.facades.protocol.RiderProtocolApiFacade
import org.testng.annotations.AfterMethod
import org.testng.annotations.BeforeMethod

@TestSettings(buildTool = BuildTool.FULL, mono = Mono.UNIX_ONLY)
abstract class PerTestSettingsTestBase : BaseTestWithShell(), TestApiScopes.Protocol {
    /**
     * Created lazily on the shared testProcessor; one instance is reused across methods, each
     * getting its own setUp/tearDown call.
     */
    override val protocolApiFacade: ProtocolApiFacade by lazy { RiderProtocolApiFacade(testProcessor) }

    @BeforeMethod(alwaysRun = true)
    fun setUpTestCaseProtocol() {
        protocolApiFacade.setUpProtocol(testMethod.settings)
    }

    @BeforeMethod(alwaysRun = true, dependsOnMethods = ["setUpTestCaseProtocol"])
    fun prepareNugetConfigs() {
        nuGetFallbackFolderManager.prepareNugetConfigs()
    }

    @AfterMethod(alwaysRun = true)
    fun tearDownTestCaseShell() {
        protocolApiFacade.tearDownProtocol()
    }
}
