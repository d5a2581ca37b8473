package com.jetbrains.rider.test

import com.jetbrains.rider.test.markup.TooltipSample
import org.testng.ITestResult
import org.testng.TestListenerAdapter
import org.testng.TestNG
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals

class MarkupTest {
  @Test
  fun `the markup base dumps the backend highlighters with their tooltips against the gold file`() {
    val root = Files.createTempDirectory("markup").toFile()
    root.resolve("testData/solutions/Small").mkdirs()
    root.resolve("testData/solutions/Small/Small.sln").writeText("")
    root.resolve("testData/solutions/Small/Program.cs").writeText("class Program { }\n")
    root.resolve("testData/NuGet.config").writeText("<configuration><packageSources><clear /></packageSources></configuration>")
    root.resolve("testData/TooltipSample/showsTooltips/gold").mkdirs()
    root.resolve("testData/TooltipSample/showsTooltips/gold/showsTooltips.gold")
      .writeText("class <1>Program</1> { }\n\n1: [6, 13) tooltip: 'Class 'Program' is never used'\n")
    root.resolve("lib/ReSharperHost").mkdirs()
    System.setProperty("markup.testData", root.resolve("testData").path)
    System.setProperty("idea.lib.path", root.resolve("lib").path)
    System.setProperty("idea.log.path", root.resolve("log").path)
    // this run's own system folder (per-test logs), apart from other runs on the machine
    System.setProperty("idea.system.path", root.resolve("system").path)
    System.setProperty("idea.config.path", root.resolve("build/config").path)

    val listener = TestListenerAdapter()
    val testng = TestNG()
    testng.setTestClasses(arrayOf(TooltipSample::class.java))
    testng.setUseDefaultListeners(false)
    testng.addListener(listener)
    testng.run()

    assertEquals(listOf("showsTooltips"), listener.passedTests.map { it.name },
                 listener.failedTests.joinToString { "${it.name}: ${it.throwable}" } + listener.configurationFailures.joinToString { "${it.name}: ${it.throwable}" })
  }
}
