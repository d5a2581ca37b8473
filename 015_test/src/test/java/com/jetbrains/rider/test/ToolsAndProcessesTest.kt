package com.jetbrains.rider.test

import com.jetbrains.rider.test.facades.solution.RiderSolutionApiFacade
import com.jetbrains.rider.test.framework.NuGetFallbackDirSetupHelper
import com.jetbrains.rider.test.framework.NuGetFallbackDirSetupHelper.NuGetPackage
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.OSProcessHandler
import com.jetbrains.rider.test.scriptingApi.buildDotSettingsUser
import com.jetbrains.rider.test.scriptingApi.redirectOutputTo
import com.jetbrains.rider.test.scriptingApi.tryTerminateThenKill
import com.jetbrains.rider.test.scriptingApi.waitForOutput
import com.jetbrains.rider.test.suplementary.ExternalSolutions
import com.jetbrains.rider.test.suplementary.InternalSolutions
import com.jetbrains.rider.test.suplementary.TestSolutionFromTestData
import com.jetbrains.rider.test.tooling.manager.PublicTestToolsManager
import com.jetbrains.rider.test.tooling.manager.TestToolsManagerFactory
import java.nio.file.Files
import java.time.Duration
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue

class ToolsAndProcessesTest {
  @Test
  fun `outside the internal environment the public manager is chosen and lacks the Windows tools`() {
    val manager = TestToolsManagerFactory.create()
    assertIs<PublicTestToolsManager>(manager)
    assertFailsWith<NotImplementedError> { manager.iisExpress }
  }

  @Test
  fun `a NuGet list file gives its name-version lines and skips the rest`() {
    val list = Files.createTempFile("nugets", ".txt").toFile()
    list.writeText("## header\nNewtonsoft.Json 13.0.1\nnot a package line\nxunit   2.4.1\n")
    assertEquals(setOf(NuGetPackage("Newtonsoft.Json", "13.0.1"), NuGetPackage("xunit", "2.4.1")), NuGetFallbackDirSetupHelper.getNuGetPackagesSet(list))
  }

  @Test
  fun `an unknown solution name stands for a test-data solution of that name`() {
    val solution = RiderSolutionApiFacade().findSolutionByName("NoSuchSolution", listOf(ExternalSolutions::class, InternalSolutions::class))
    assertIs<TestSolutionFromTestData>(solution)
    assertEquals("NoSuchSolution", solution.name)
  }

  @Test
  fun `a process that ignores SIGTERM is killed after the timeout`() {
    val process = ProcessBuilder("sh", "-c", "trap '' TERM; sleep 60").start()
    Thread.sleep(200)
    process.tryTerminateThenKill(Duration.ofMillis(500))
    assertFalse(process.isAlive)
    assertEquals(137, process.exitValue())
  }

  @Test
  fun `the output of a real process is awaited and redirected to a file`() {
    // only output after waitForOutput adds its listener counts: "ready" comes a little later
    val out = Files.createTempFile("out", ".txt").toFile()
    val handler = OSProcessHandler(GeneralCommandLine("sh", "-c", "echo starting; sleep 2; echo ready; sleep 30")).redirectOutputTo(out)
    handler.startNotify()
    handler.waitForOutput(Duration.ofSeconds(10), "ready")
    handler.destroyProcess()
    assertTrue(out.readText().contains("starting"))
  }

  @Test
  fun `user settings are written next to the only solution file`() {
    val folder = Files.createTempDirectory("sln").toFile()
    folder.resolve("App.sln").writeText("")
    buildDotSettingsUser(folder) { setBoolean("/Default/CodeInspection/Enabled/@EntryValue", true) }
    assertTrue(folder.resolve("App.sln.DotSettings.user").readText().contains("<s:Boolean x:Key=\"/Default/CodeInspection/Enabled/@EntryValue\">True</s:Boolean>"))
  }
}
