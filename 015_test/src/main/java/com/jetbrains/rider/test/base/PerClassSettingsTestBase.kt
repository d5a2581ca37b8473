/*
 * Sets up the protocol once per test class from the class's @TestSettings, then prepares NuGet
 * configs, and tears the protocol down after the class. dependsOnMethods keeps NuGet preparation
 * after protocol setup. Before every method, the method's settings must equal the class's, since a
 * single protocol setup serves the whole class and a per-method override would be silently
 * ignored.
 */
package com.jetbrains.rider.test.base

import com.jetbrains.rider.test.annotations.TestSettings
import com.jetbrains.rider.test.enums.BuildTool
import com.jetbrains.rider.test.enums.Mono
import com.jetbrains.rider.test.facades.TestApiScopes
import com.jetbrains.rider.test.facades.protocol.ProtocolApiFacade
import com.jetbrains.rider.test.facades.protocol.RiderProtocolApiFacade
import org.testng.Assert
import org.testng.annotations.AfterClass
import org.testng.annotations.BeforeClass
import org.testng.annotations.BeforeMethod

@TestSettings(buildTool = BuildTool.FULL, mono = Mono.UNIX_ONLY)
abstract class PerClassSettingsTestBase : BaseTestWithShell(), TestApiScopes.Protocol {
    /**
     * Created on first access, which is the protocol setup below, and built on the shared
     * testProcessor.
     */
    override val protocolApiFacade: ProtocolApiFacade by lazy { RiderProtocolApiFacade(testProcessor) }

    @BeforeClass(alwaysRun = true)
    fun setUpClassProtocol() {
        protocolApiFacade.setUpProtocol(testClass.settings)
    }

    @BeforeClass(alwaysRun = true, dependsOnMethods = ["setUpClassProtocol"])
    fun prepareNugetConfigs() {
        nuGetFallbackFolderManager.prepareNugetConfigs()
    }

    @BeforeMethod(alwaysRun = true)
    fun assertNoSettingsOnMethod() {
        Assert.assertEquals(
            testMethod.settings,
            testClass.settings,
            "Can't override class @TestSettings with method @TestSettings in PerClassSettingsTestBase"
        )
    }

    @AfterClass(alwaysRun = true)
    fun tearDownClassShell() {
        protocolApiFacade.tearDownProtocol()
    }
}
