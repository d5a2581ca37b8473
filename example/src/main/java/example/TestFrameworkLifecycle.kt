package example

import com.intellij.openapi.util.registry.RegistryManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.util.application
import com.jetbrains.rd.ide.model.solutionModel
import com.jetbrains.rider.settings.RiderSettingMaintenanceController
import com.jetbrains.rider.test.annotations.RiderTestTimeout
import com.jetbrains.rider.test.annotations.Solution
import com.jetbrains.rider.test.annotations.TestSettings
import com.jetbrains.rider.model.rdUnitTestHost
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.test.base.PerTestSolutionTestBase
import com.jetbrains.rider.test.scriptingApi.runAllUnitTestsInSolutionSuspending
import com.jetbrains.rider.test.scriptingApi.runBlockingWithFlushing
import kotlin.time.Duration.Companion.minutes
import com.jetbrains.rider.test.facades.editor.RiderEditorApiFacade
import com.jetbrains.rider.test.facades.searcheverywhere.RiderSearchEverywhereApiFacade
import com.jetbrains.rider.test.facades.searcheverywhere.SearchEverywhereApiFacade.SEContributors
import com.jetbrains.rider.test.enums.BuildTool
import com.jetbrains.rider.test.enums.Mono
import com.jetbrains.rider.test.enums.sdk.SdkVersion
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.framework.testData.IRiderTestDataMarker
import com.jetbrains.rider.test.protocol.testProtocol
import com.jetbrains.rider.test.protocol.testProtocolHost
import org.testng.Assert
import org.testng.TestNG
import org.testng.annotations.Test
import java.io.File
import java.util.concurrent.TimeUnit

// Where the lifecycle job's test classes find their test data (the folder the job makes).
object RiderTestDataMarker : IRiderTestDataMarker {
  override val testDataFromRoot: File get() = File(System.getProperty("example.testData")).absoluteFile
}

// A test class on the framework's own base class: the suite starts the application, each test gets its
// settings sent to the backend, a copy of the solution folder opened (and closed after), its timeout and
// the check of errors logged while it ran.
@TestSettings(buildTool = BuildTool.AUTODETECT, sdkVersion = SdkVersion.AUTODETECT, mono = Mono.AUTODETECT)
@Solution("LifecycleSolution", slnName = "Lifecycle.sln")
@RiderTestTimeout(30, TimeUnit.SECONDS)
class LifecycleTests : PerTestSolutionTestBase() {
  override val registrySetting = mapOf("example.lifecycle.flag" to "on")

  @Test
  fun opensSolutionAndTypes() {
    val backendHasSolution = application.testProtocol.solutionModel.hasBackedSolution.value
    println("[test] project '${project.name}' open in ${activeSolutionDirectory}, backend has the solution: $backendHasSolution")
    println("[test] registry example.lifecycle.flag = ${RegistryManager.getInstance().stringValue("example.lifecycle.flag")}")
    val settings = RiderSettingMaintenanceController.getInstance(application.testProtocolHost)
    println("[test] settings sent to the backend for this test: build log folder = ${settings.getSettingValue("Environment/Hierarchy/Build/SolutionBuilderNext/FileLoggerFolder")}")
    val file = LocalFileSystem.getInstance().findFileByIoFile(activeSolutionDirectory.resolve("App/Program.cs"))!!
    // the framework's editor facade opens the file, checks the document before and after, and hands out an
    // editor facade that types (character by character, waiting for typing sessions) and runs editor actions
    val editors = RiderEditorApiFacade(solutionApiFacade, testDataStorage)
    editors.withOpenedEditor(file, sourceFile = null) { editor ->
      editors.withFacade(editor) { f ->
        f.setCaretAfterWord("{}")
        f.pressEnter()
        f.type("  // typed through the editor facade")
        println("[test] editor text now (caret at ${f.caretOffset}, ${f.lineCount} lines):\n${f.text.trimEnd()}")
      }
    }
    Assert.assertTrue(backendHasSolution == true)
  }

  @Test
  fun buildsTheSolution() {
    val result = buildWholeSolution()
    println("[test] build: ${result.buildResultKind}, ${result.outputMessages.size} output lines, last: ${result.outputMessages.lastOrNull()}")
  }

  @Test
  fun findsSymbols() {
    val search = RiderSearchEverywhereApiFacade(solutionApiFacade)
    val symbols = search.withGoToSession(SEContributors.ProtocolSymbolSearchEverywhereContributor) { find -> search.getSymbolsAsStrings(find("Ma", false), true) }
    val files = search.withGoToSession(SEContributors.FileSearchEverywhereContributor) { find -> find(".cs", false).map { it.toString().substringAfterLast('/') } }
    println("[test] symbols matching 'Ma': $symbols, files matching '.cs': $files")
  }

  @Test
  fun logsAnError() {
    frameworkLogger.error("example: an error logged while the test ran")
  }
}

// One test that outlasts its timeout: the framework kills the process.
@TestSettings(buildTool = BuildTool.AUTODETECT, sdkVersion = SdkVersion.AUTODETECT, mono = Mono.AUTODETECT)
@Solution("LifecycleSolution", slnName = "Lifecycle.sln")
@RiderTestTimeout(2, TimeUnit.SECONDS)
class LifecycleTimeoutTests : PerTestSolutionTestBase() {
  @Test
  fun sleepsTooLong() = Thread.sleep(10_000)
}

// The solution's unit tests run through the framework's unit testing scripting: a build, a check of the built
// files, a session of all tests made, run by the host's test command and its results logged.
@TestSettings(buildTool = BuildTool.AUTODETECT, sdkVersion = SdkVersion.AUTODETECT, mono = Mono.AUTODETECT)
@Solution("LifecycleSolution", slnName = "Lifecycle.sln")
@RiderTestTimeout(30, TimeUnit.SECONDS)
class LifecycleUnitTests : PerTestSolutionTestBase() {
  @Test
  fun runsUnitTests() {
    runBlockingWithFlushing("runAllUnitTests", 1.minutes) { runAllUnitTestsInSolutionSuspending(project) }
    project.solution.rdUnitTestHost.sessions.values.forEach { session ->
      println("[test] ${session.id}: launches ${session.launchCount.valueOrNull}, idle ${session.state.valueOrNull?.isIdle}")
      session.elements.values.forEach { println("[test]   ${it.id}: ${it.status.valueOrNull}") }
    }
  }
}

// The host's folders under root for a TestNG run on the framework: the backend's install folder, the test data
// (the marker's folder) with its NuGet.config template, logs, system and config; its log set-up; headless.
fun setUpHost(root: File) {
  root.resolve("lib/ReSharperHost").mkdirs()
  root.resolve("testData").mkdirs()
  // the NuGet.config template of the test data (no outside feeds: the local cache only)
  root.resolve("testData/NuGet.config").writeText("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<configuration>\n  <packageSources>\n    <clear />\n  </packageSources>\n</configuration>\n")
  System.setProperty("example.testData", root.resolve("testData").path)
  System.setProperty("idea.lib.path", root.resolve("lib").path)
  System.setProperty("idea.log.path", root.resolve("log").path)
  System.setProperty("idea.system.path", root.resolve("system").path)
  // an installed layout: the config folder lies under <install>/build
  System.setProperty("idea.config.path", root.resolve("build/config").path)
  // the host's log set-up replaces the plain console handler
  java.util.logging.Logger.getLogger("").handlers.filterIsInstance<java.util.logging.ConsoleHandler>().forEach(java.util.logging.Logger.getLogger("")::removeHandler)
  System.setProperty("java.awt.headless", "true")
}

// Runs a TestNG class as the build server starts it, without TestNG's default report listeners.
fun runTestClass(testClass: Class<*>) {
  val testng = TestNG()
  testng.setTestClasses(arrayOf(testClass))
  testng.setUseDefaultListeners(false)
  testng.run()
}

// The host's part: a folder with test data (a small solution) and the backend's install folder, then a
// TestNG run of the test class, as the build server would start it.
fun runLifecycle(args: List<String>) {
  val timeout = "--timeout" in args
  val unitTests = "--unit-tests" in args
  val root = (args.firstOrNull { !it.startsWith("--") }?.let(::File) ?: kotlin.io.path.createTempDirectory("lifecycle").toFile()).absoluteFile
  val solution = root.resolve("testData/solutions/LifecycleSolution").apply { resolve("App").mkdirs() }
  solution.resolve("Lifecycle.sln").writeText("Microsoft Visual Studio Solution File, Format Version 12.00\nProject(\"{FAE04EC0-301F-11D3-BF4B-00C04F79EFBC}\") = \"App\", \"App\\App.csproj\", \"{11111111-2222-3333-4444-555555555555}\"\nEndProject\n")
  solution.resolve("App/App.csproj").writeText("<Project Sdk=\"Microsoft.NET.Sdk\">\n  <PropertyGroup><OutputType>Exe</OutputType><TargetFramework>net8.0</TargetFramework></PropertyGroup>\n</Project>\n")
  solution.resolve("App/Program.cs").writeText("class Program {\n  static void Main() {}\n}\n")
  // the host's build command (a script in the solution stands in for the .NET build)
  solution.resolve("build.sh").writeText("echo \"Build started: Lifecycle.sln\"\nls App\nfor p in */*.csproj; do d=${'$'}{p%/*}; mkdir -p ${'$'}d/bin; : > ${'$'}d/bin/${'$'}d.dll; done\necho \"Build succeeded.\"\n")
  System.setProperty("rider.build.command", "sh build.sh")
  if (unitTests) {
    // a test project, and the host's test command (a script standing for the .NET test run: one result line a test)
    solution.resolve("Tests").mkdirs()
    solution.resolve("Tests/Tests.csproj").writeText("<Project Sdk=\"Microsoft.NET.Sdk\">\n  <PropertyGroup><TargetFramework>net8.0</TargetFramework></PropertyGroup>\n</Project>\n")
    solution.resolve("Tests/CalcTests.cs").writeText("namespace Calc.Tests\n{\n  public class CalcTests\n  {\n    [Test]\n    public void AddsNumbers() {}\n\n    [Test]\n    public void DividesByZero() {}\n\n    [Test]\n    public void NotRunYet() {}\n\n    public void Helper() {}\n  }\n}\n")
    solution.resolve("test.sh").writeText("echo \"Starting test execution, please wait...\"\necho \"  Passed AddsNumbers [1 ms]\"\necho \"  Failed DividesByZero [2 ms]\"\necho \"Failed!  - Failed: 1, Passed: 1, Skipped: 0, Total: 2\"\n")
    System.setProperty("rider.test.command", "sh test.sh")
  }
  setUpHost(root)
  RegistryManager.getInstance().register("example.lifecycle.flag", "off")
  println("test data: ${root.resolve("testData")}")

  runTestClass(if (timeout) LifecycleTimeoutTests::class.java else if (unitTests) LifecycleUnitTests::class.java else LifecycleTests::class.java)
  println("after the run: backend has a solution: ${application.testProtocol.solutionModel.hasBackedSolution.value}, " +
          "registry example.lifecycle.flag = ${RegistryManager.getInstance().stringValue("example.lifecycle.flag")}, " +
          "application exit requested: ${application.exitRequested}")
}
