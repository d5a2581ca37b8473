package example

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.util.application
import com.jetbrains.rd.ide.model.solutionModel
import com.jetbrains.rider.build.BuildHost
import com.jetbrains.rider.test.annotations.RiderTestTimeout
import com.jetbrains.rider.test.annotations.TestSettings
import com.jetbrains.rider.test.base.PerTestSettingsTestBase
import com.jetbrains.rider.test.enums.BuildTool
import com.jetbrains.rider.test.enums.Mono
import com.jetbrains.rider.test.enums.sdk.SdkVersion
import com.jetbrains.rider.test.facades.editor.RiderEditorApiFacade
import com.jetbrains.rider.test.framework.persistAllFilesOnDisk
import com.jetbrains.rider.test.protocol.testProtocol
import com.jetbrains.rider.test.scriptingApi.TemplateIdWithVersion
import com.jetbrains.rider.test.scriptingApi.inplaceRenameElementUnderCaret
import com.jetbrains.rider.test.scriptingApi.runPublishToFolder
import com.jetbrains.rider.test.scriptingApi.setCaretAfterWord
import com.jetbrains.rider.test.scriptingApi.simpleRenameSymbol
import com.jetbrains.rider.test.scriptingApi.waitForPublishableProjects
import com.jetbrains.rider.test.scriptingApi.withTemplateSolution
import org.testng.annotations.Test
import java.io.File
import java.util.concurrent.TimeUnit

// Each test expands the backend's project template into its work folder and opens the new solution through the
// framework's template solution facade (closed after the test), then renames or publishes in it.
@TestSettings(buildTool = BuildTool.AUTODETECT, sdkVersion = SdkVersion.AUTODETECT, mono = Mono.AUTODETECT)
@RiderTestTimeout(60, TimeUnit.SECONDS)
class TemplateTests : PerTestSettingsTestBase() {
  private val template = TemplateIdWithVersion("example.console", "1.0")

  private fun files(dir: File) = dir.walkTopDown().filter { it.isFile }.map { it.relativeTo(dir).path }.sorted().toList()

  @Test
  fun createsSolutionFromTemplate() = withTemplateSolution(template, "Hello", sameDirectory = false, targetFramework = "net8.0") { api ->
    val dir = api.activeSolutionDirectory
    println("[test] solution '${api.project.name}' open from ${dir.name}, backend has it: ${application.testProtocol.solutionModel.hasBackedSolution.value}")
    println("[test] files: ${files(dir)}")
    println("[test] Hello.sln: ${dir.resolve("Hello.sln").readLines().filter { it.startsWith("Project(") }.map { it.substringAfter("= ").substringBeforeLast(',') }}")
    println("[test] target framework: ${Regex("<TargetFramework>(.*)</TargetFramework>").find(dir.resolve("Hello/Hello.csproj").readText())?.groupValues?.get(1)}")
    println("[test] editor tabs: ${FileEditorManager.getInstance(api.project).openFiles.map { it.name }}")
  }

  @Test
  fun renamesSymbols() = withTemplateSolution(template, "Hello", sameDirectory = false) { api ->
    val dir = api.activeSolutionDirectory
    val editors = RiderEditorApiFacade(api, testDataStorage)
    editors.withOpenedEditor(LocalFileSystem.getInstance().findFileByIoFile(dir.resolve("Hello/Program.cs"))!!, sourceFile = null) { editor ->
      // the backend's rename page (new name, rename the file too), then an in-place rename typed in the editor
      editor.simpleRenameSymbol("Greeter", "Welcomer", renameFile = true)
      editor.setCaretAfterWord("message")
      editor.inplaceRenameElementUnderCaret("greeting")
      persistAllFilesOnDisk()
    }
    println("[test] files after the renames: ${files(dir)}")
    println("[test] Program.cs on disk:\n${dir.resolve("Hello/Program.cs").readText().trimEnd()}")
    println("[test] Welcomer.cs on disk:\n${dir.resolve("Hello/Welcomer.cs").readText().trimEnd()}")
  }

  @Test
  fun publishesToFolder() = withTemplateSolution(template, "Hello", sameDirectory = false) { api ->
    waitForPublishableProjects(api.project)
    val target = api.activeSolutionDirectory.resolve("out")
    runPublishToFolder(api.project, "Hello") { targetFolder = target.path }
    println("[test] published into ${target.name}: ${target.list()?.sorted()}")
    println("[test] publish log: ${File(BuildHost.getInstance(api.project).lastBuildLog.value).readLines()}")
  }
}

/** The backend's installed template (a console project) and the host's publish command, a script. */
fun writeTemplateHost(root: File) {
  val template = root.resolve("templates/console").apply { mkdirs() }
  template.resolve("template.properties").writeText("id=example.console\nversion=1.0\ndefaultName=ConsoleApp\nsourceName=ConsoleApp\nopen=Program.cs\n")
  template.resolve("ConsoleApp.csproj").writeText("<Project Sdk=\"Microsoft.NET.Sdk\">\n  <PropertyGroup><OutputType>Exe</OutputType><TargetFramework>\$Framework\$</TargetFramework></PropertyGroup>\n</Project>\n")
  template.resolve("Program.cs").writeText("namespace ConsoleApp;\n\nclass Program {\n  static void Main() {\n    var message = new Greeter().Greet(\"world\");\n    System.Console.WriteLine(message);\n  }\n}\n")
  template.resolve("Greeter.cs").writeText("namespace ConsoleApp;\n\nclass Greeter {\n  public string Greet(string name) => \"Hello, \" + name;\n}\n")
  System.setProperty("rider.project.templates", root.resolve("templates").path)
  // stands for "dotnet publish <project> -o <folder>"
  root.resolve("publish.sh").writeText("mkdir -p \"\$3\"\necho \"Publishing \$(basename \"\$1\")\"\necho compiled > \"\$3/\$(basename \"\$1\" .csproj).dll\"\ncp \"\$(dirname \"\$1\")\"/*.cs \"\$3\"/\necho \"Publish succeeded.\"\n")
  System.setProperty("rider.publish.command", "sh ${root.resolve("publish.sh").path}")
}

fun runTemplates(args: List<String>) {
  val root = (args.firstOrNull()?.let(::File) ?: kotlin.io.path.createTempDirectory("templates").toFile()).absoluteFile
  setUpHost(root)
  writeTemplateHost(root)
  println("templates: ${root.resolve("templates")}")

  runTestClass(TemplateTests::class.java)
  println("after the run: backend has a solution: ${application.testProtocol.solutionModel.hasBackedSolution.value}")
}
