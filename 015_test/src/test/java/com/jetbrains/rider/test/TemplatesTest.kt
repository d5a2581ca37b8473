package com.jetbrains.rider.test

import com.jetbrains.rider.test.lifecycle.TemplatesSample
import org.testng.ITestResult
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals

class TemplatesTest {
  @Test
  fun `a template expands into a solution that is opened, renamed in and published`() {
    val root = Files.createTempDirectory("templates").toFile()
    val template = root.resolve("templates/demo").apply { mkdirs() }
    template.resolve("template.properties").writeText("id=demo\ndefaultName=App\nsourceName=App\n")
    template.resolve("App.csproj").writeText("<Project><PropertyGroup><OutputType>Exe</OutputType><TargetFramework>\$Framework\$</TargetFramework></PropertyGroup></Project>\n")
    template.resolve("Program.cs").writeText("class Program { static void Main() => new Cart(); }\n")
    template.resolve("Cart.cs").writeText("class Cart { }\n")
    // stands for the publish command: <project> -o <folder>
    root.resolve("publish.sh").writeText("mkdir -p \"\$3\" && echo built > \"\$3/\$(basename \"\$1\" .csproj).dll\"\n")
    System.setProperty("rider.project.templates", root.resolve("templates").path)
    System.setProperty("rider.publish.command", "sh ${root.resolve("publish.sh").path}")
    root.resolve("testData").mkdirs()
    root.resolve("testData/NuGet.config").writeText("<configuration><packageSources><clear /></packageSources></configuration>")
    System.setProperty("lifecycle.testData", root.resolve("testData").path)
    useFrameworkFolders(root)

    val results = runTestNg(TemplatesSample::class.java).statuses

    assertEquals(mapOf("opensTheExpandedSolution" to ITestResult.SUCCESS, "renamesThroughTheBackendPage" to ITestResult.SUCCESS,
                        "publishesToAFolder" to ITestResult.SUCCESS), results)
  }
}
