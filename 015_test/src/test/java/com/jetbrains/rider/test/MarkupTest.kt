package com.jetbrains.rider.test

import com.jetbrains.rider.test.markup.TooltipSample
import org.testng.ITestResult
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
    System.setProperty("markup.testData", root.resolve("testData").path)
    useFrameworkFolders(root)

    val listener = runTestNg(TooltipSample::class.java)

    assertEquals(listOf("showsTooltips"), listener.passedTests.map { it.name },
                 listener.failures)
  }
}
