package com.jetbrains.rider.test

import com.jetbrains.rider.test.typing.ParameterInfoSample
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals

class ParameterInfoTest {
  @Test
  fun `the parameter info base dumps the overloads of the call at the caret against the gold file`() {
    val root = Files.createTempDirectory("typing").toFile()
    val program = "class Calc {\n  int Add(int a, int b) { return a + b; }\n  int Add(int a, int b, int c) { return a + b + c; }\n  void Main() { Add(1, 2); }\n}\n"
    root.resolve("testData/solutions/Calc").mkdirs()
    root.resolve("testData/solutions/Calc/Calc.sln").writeText("")
    root.resolve("testData/solutions/Calc/Program.cs").writeText(program)
    root.resolve("testData/NuGet.config").writeText("<configuration><packageSources><clear /></packageSources></configuration>")
    val open = program.indexOf("Add(1") + 3
    root.resolve("testData/ParameterInfoSample/showsOverloads/gold").mkdirs()
    root.resolve("testData/ParameterInfoSample/showsOverloads/gold/Program.gold").writeText(
      "(0) int a, int b\n(1) int a, int b, int c\nhighlightedSignature: 0\ncurrentArgumentIdx: 1\nrange: (${open + 1},${open + 5})\nfile: Program.cs\n")
    System.setProperty("typing.testData", root.resolve("testData").path)
    useFrameworkFolders(root)

    val listener = runTestNg(ParameterInfoSample::class.java)

    assertEquals(listOf("showsOverloads"), listener.passedTests.map { it.name },
                 listener.failures)
  }
}
