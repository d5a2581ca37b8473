package com.jetbrains.rider.test

import com.intellij.util.application
import com.jetbrains.rd.ide.model.solutionModel
import com.jetbrains.rider.model.rdShellModel
import com.jetbrains.rider.test.lifecycle.LifecycleSample
import com.jetbrains.rider.test.protocol.testProtocol
import org.testng.ITestResult
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse

class LifecycleTest {
  @Test
  fun `a test class on the framework base opens its solution, fails on logged errors and closes it`() {
    val root = Files.createTempDirectory("lifecycle").toFile()
    root.resolve("testData/solutions/Small").mkdirs()
    root.resolve("testData/solutions/Small/Small.sln").writeText("")
    root.resolve("testData/solutions/Small/a.txt").writeText("hello")
    root.resolve("testData/solutions/Small/b.cs").writeText("namespace N { class Finder { void Look() {} } }")
    root.resolve("testData/NuGet.config").writeText("<configuration><packageSources><clear /></packageSources></configuration>")
    root.resolve("testData/solutions/Small/build.sh").writeText("echo building\necho 'Program.cs(1,9): error CS1002: ; expected'\nexit 1\n")
    System.setProperty("rider.build.command", "sh build.sh")
    System.setProperty("lifecycle.testData", root.resolve("testData").path)
    useFrameworkFolders(root)

    val results = runTestNg(LifecycleSample::class.java).statuses

    assertEquals(mapOf("editsTheOpenSolution" to ITestResult.SUCCESS, "buildFailsOnTheExpectedError" to ITestResult.SUCCESS,
                        "findsClassesThroughTheSearchFacade" to ITestResult.SUCCESS,
                        "sendsItsSettingsToTheBackend" to ITestResult.SUCCESS,
                        "acceptsTheDialogTheBackendOpens" to ITestResult.SUCCESS, "dumpsTheAddMenu" to ITestResult.SUCCESS,
                        "logsAnError" to ITestResult.FAILURE), results)
    assertFalse(application.testProtocol.solutionModel.hasBackedSolution.value!!)
    assertEquals(7, application.testProtocol.rdShellModel.staticCachesCleared.value)
  }
}
