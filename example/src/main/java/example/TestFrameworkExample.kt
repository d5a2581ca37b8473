package example

import com.jetbrains.rider.test.annotations.KnownTestAnnotations
import com.jetbrains.rider.test.annotations.Mute
import com.jetbrains.rider.test.annotations.RiderTestTimeout
import com.jetbrains.rider.test.annotations.Solution
import com.jetbrains.rider.test.annotations.TestEnvironment
import com.jetbrains.rider.test.annotations.TestSettings
import com.jetbrains.rider.test.enums.BuildTool
import com.jetbrains.rider.test.enums.PlatformType
import com.jetbrains.rider.test.enums.sdk.SdkVersion
import com.jetbrains.rider.test.enums.sdk.SdkWorkload
import com.jetbrains.rider.test.environment.TestEnvironmentInstance
import com.jetbrains.rider.test.framework.GoldDiffGenerator
import com.jetbrains.rider.test.framework.compareXml
import com.jetbrains.rider.test.framework.executeWithGold
import com.jetbrains.rider.test.settings.TestSettingsInstance
import com.jetbrains.rider.test.timeout.TimeoutProcessor
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessOutputTypes
import com.jetbrains.rider.test.TestDirectories
import com.jetbrains.rider.test.environment.updateNugetConfigNugetFallBackFolder
import com.jetbrains.rider.test.framework.calculateArtifactDigest
import com.jetbrains.rider.test.framework.getFilesFromFs
import com.jetbrains.rider.test.framework.hasValidStamp
import com.jetbrains.rider.test.framework.writeStamp
import com.jetbrains.rider.test.terminal.TestAnsiCodeProcessor
import com.jetbrains.rider.test.terminal.TestAnsiCodeProcessorProxy
import com.jetbrains.rider.test.framework.processor.IntegrationTestProcessor
import com.jetbrains.rider.test.framework.testData.DefaultTestDataStorage
import com.jetbrains.rider.test.framework.workDirectory.DefaultTestWorkDirectoryStorage
import com.jetbrains.rider.test.suplementary.ExternalSolutions
import com.jetbrains.rider.test.suplementary.IEnumebleSolution
import com.jetbrains.rider.test.suplementary.InternalSolutions
import com.jetbrains.rider.test.suplementary.TestDataFromRepo
import com.jetbrains.rider.test.logging.LogErrorsCollectorHandler
import com.jetbrains.rider.test.logging.RiderLoggedErrorsAccumulator
import com.jetbrains.rider.test.logging.knownErrors.RiderKnownLogErrors
import org.testng.Assert
import org.testng.SkipException
import org.testng.annotations.Test
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.logging.Level

// Sample test classes the annotation job reads (the input "a test class/method" of the job).
@TestSettings(buildTool = BuildTool.SDK, sdkVersion = SdkVersion.DOT_NET_8)
@Solution("BaseSolution")
@RiderTestTimeout(5, TimeUnit.MINUTES)
@TestEnvironment(platform = [PlatformType.LINUX_ALL, PlatformType.WINDOWS_ALL])
open class SampleTestBase

@Solution("SampleSolution", slnName = "Sample.sln")
@Mute("flaky on mac", platforms = [PlatformType.MAC_OS_ALL])
class SampleTests : SampleTestBase() {
  @TestSettings(sdkVersion = SdkVersion.DOT_NET_9, sdkWorkloads = [SdkWorkload.MAUI])
  @RiderTestTimeout(30, TimeUnit.SECONDS)
  fun withOwnSettings() {}

  fun inherited() {}
}

// A TestNG class the report job runs: one test passes, one fails an assertion, one is skipped.
class SampleReportedTests {
  @Test fun passes() {}
  @Test fun fails() = Assert.assertEquals("actual", "expected")
  @Test fun skipped(): Unit = throw SkipException("not on this agent")
}

fun runTestFramework(args: List<String>) {
  when (args.firstOrNull()) {
    "annotations" -> annotations(args.getOrElse(1) { SampleTests::class.java.name }, args.getOrElse(2) { "withOwnSettings" })
    "gold" -> gold(File(args[1]), args.drop(2).joinToString(" "))
    "gold-diff" -> println(GoldDiffGenerator().generateDiff(File(args[1]), File(args[2])))
    "gold-xml" -> goldXml(File(args[1]), File(args[2]), args[3], args.getOrElse(4) { "" })
    "errors" -> loggedErrors(args.drop(1))
    "report" -> report(args.getOrElse(1) { SampleReportedTests::class.java.name })
    "plan" -> plan(args.getOrElse(1) { SampleTests::class.java.name }, args.getOrElse(2) { "withOwnSettings" })
    "solution" -> solution(args[1])
    "lifecycle" -> runLifecycle(args.drop(1))
    "templates" -> runTemplates(args.drop(1))
    "unit-tests" -> runLifecycle(args.drop(1) + "--unit-tests")
    "debugger" -> runDebugger(args.drop(1))
    "unreal-engines" -> runUnrealEngines(args.drop(1))
    "tools" -> runToolSelection()
    "nuget-list" -> runNuGetList(File(args[1]), File(args[2]))
    "find-solution" -> runFindSolution(args[1])
    "process-cleanup" -> runProcessCleanup(args.drop(2), args[1].toLong())
    "ansi" -> ansi(args.drop(1))
    "stamp" -> stamp(File(args[1]), args.getOrNull(2))
    "nuget-config" -> nugetConfig(File(args[1]), args[2], File(args[3]), "--local-only" in args)
  }
}

private fun annotations(className: String, methodName: String) {
  @Suppress("UNCHECKED_CAST")
  val clazz = Class.forName(className) as Class<Any>
  val method = clazz.methods.first { it.name == methodName }
  val settings = KnownTestAnnotations.testSettings(clazz, method)
  println("settings annotations: ${settings.size}")
  println("merged settings: ${TestSettingsInstance.getFromAnnotation(settings.firstOrNull())}")
  println("solution: ${KnownTestAnnotations.solutions(clazz, method).firstOrNull()?.let { "${it.name} (${it.slnName.ifEmpty { "-" }})" }}")
  val timeout = TimeoutProcessor.getTestTimeout(method, clazz)
  println("timeouts: ${KnownTestAnnotations.timeouts(clazz, method).map { "${it.timeout} ${it.unit}" }} -> test timeout $timeout")
  val environment = TestEnvironmentInstance.mergeTestEnvironments(KnownTestAnnotations.requirements(clazz, method))
  val current = PlatformType.current
  println("environment: ${environment.platform.toList()} ${environment.environmentType}; " +
          "current $current matches: ${PlatformType.isPlatformMatching(current, environment.platform.toList())}")
  println("mutes: ${KnownTestAnnotations.mutes(clazz, method).map { (it as? Mute)?.reason ?: it.toString() }}")
}

private fun gold(testFile: File, text: String) {
  executeWithGold(testFile) { it.print(text) }
  val tmp = File(testFile.parent, testFile.nameWithoutExtension + ".tmp")
  println(if (tmp.exists()) "gold mismatch, actual kept in $tmp" else "gold matches ${File(testFile.parent, testFile.nameWithoutExtension + ".gold")}")
}

private fun goldXml(goldFile: File, testFile: File, node: String, attr: String) {
  compareXml("example", testFile, goldFile, node, attr)
  val tmp = File(goldFile.parent, goldFile.name + ".tmp")
  println(if (tmp.exists()) "xml differs, copy kept in $tmp" else "xml matches")
}

// Each argument is one logged error: known ones are dropped, the others are collected by the
// handler on the root logger and thrown together at the end.
private fun loggedErrors(messages: List<String>) {
  val accumulator = RiderLoggedErrorsAccumulator()
  val root = java.util.logging.Logger.getLogger("")
  val handler = LogErrorsCollectorHandler(accumulator)
  root.addHandler(handler)
  try {
    for (message in messages) {
      if (RiderKnownLogErrors.shouldBeIgnored(message)) println("known error, ignored: $message")
      else java.util.logging.Logger.getLogger("example").log(Level.SEVERE, message)
    }
    accumulator.throwIfNotEmpty()
    println("no errors collected")
  } catch (t: Throwable) {
    println("collected: ${t.javaClass.name}\n$t")
  } finally {
    root.removeHandler(handler)
  }
}

// Runs a TestNG class; the registered build-server listener prints the service messages and
// writes the retry files.
private fun report(className: String) {
  runTestClass(Class.forName(className))
  for (name in listOf("failedClasses.txt", "failedGroups.txt")) {
    val file = TestDirectories.jetTestRider.resolve(name)
    println("$file: ${if (file.exists()) file.readText() else "(none)"}")
  }
}

// The integration processor's view of one test method: name, settings, timeout, skip/mute plan
// and the folders the test would use.
private fun plan(className: String, methodName: String) {
  @Suppress("UNCHECKED_CAST")
  val clazz = Class.forName(className) as Class<Any>
  val processor = IntegrationTestProcessor()
  val test = processor.processTestMethod(clazz.methods.first { it.name == methodName }, clazz, emptyArray())
  println("test: ${test.canonicalName}")
  println("settings: ${test.settings}")
  println("solution: ${test.solution?.name}, timeout: ${test.timeout}")
  println("run: ${test.executionPlan.shouldRun}")
  test.executionPlan.skipMessage.takeIf { it.isNotEmpty() }?.let(::println)
  test.executionPlan.muteMessage.takeIf { it.isNotEmpty() }?.let(::println)
  println("log folder: ${test.logDirectory}")
  // The host runs from sources here, so test data lies under the home folder (idea.home.path).
  if (System.getProperty("idea.running.from.sources") == null) System.setProperty("idea.running.from.sources", "true")
  // The sample's test data: the folder a run set for the marker, else one the job names (as the lifecycle jobs do).
  if (System.getProperty("example.testData") == null) System.setProperty("example.testData", kotlin.io.path.createTempDirectory("plan").resolve("testData").toString())
  val data = DefaultTestDataStorage(processor)
  println("test data: ${data.testCaseSourceDirectory}, gold: ${data.testGoldFile}")
  println("work folder: ${DefaultTestWorkDirectoryStorage(processor).testWorkDirectory}")
}

// Looks an id up in the solution catalogues and prints what it stands for.
private fun solution(id: String) {
  val all: List<IEnumebleSolution> = InternalSolutions.entries + ExternalSolutions.entries
  val found = all.filter { it.testSolutionId == id }
  if (found.isEmpty()) println("no solution with id $id") else found.forEach {
    val solution = it.get()
    val source = if (solution is TestDataFromRepo) "${solution.repoUrl}/${solution.zipName}, skip top folder: ${solution.skipTopFolder}" else "test data"
    println("${it.javaClass.simpleName}.$it -> ${solution.javaClass.simpleName} ${solution.name} ($source)")
  }
}

// Each argument is one output chunk ("\e" stands for ESC, "\n" and "\r" for line feed and
// carriage return); the proxy replays them on its screen buffer and hands the lines on at the end.
private fun ansi(chunks: List<String>) {
  val handler = ProcessHandler()
  handler.addProcessListener(TestAnsiCodeProcessorProxy(TestAnsiCodeProcessor(), { print("line: $it") }, allowOutputBuffering = true))
  for (chunk in chunks) handler.notifyTextAvailable(chunk.replace("\\e", "\u001B").replace("\\n", "\n").replace("\\r", "\r"), ProcessOutputTypes.STDOUT)
  handler.notifyProcessTerminated(0)
}

// Stamps a tool folder the way the tool cache does, checks it, changes the folder and checks
// again; with a URL, prints the cache folder name the URL's archive would get.
private fun stamp(folder: File, url: String?) {
  System.setProperty("ENABLE_STAMP_VALIDATION", "true")
  writeStamp(folder)
  println("files: ${getFilesFromFs(folder.toPath())}")
  println("stamp: ${folder.resolve("jet-file-stamp.txt").readText()}, valid: ${hasValidStamp(folder)}")
  val extra = folder.resolve("added-later.txt").apply { writeText("x") }
  println("after adding ${extra.name}, valid: ${hasValidStamp(folder)}")
  extra.delete()
  url?.let { println("cache folder for $it: ${File(it.substringAfterLast('/')).nameWithoutExtension.removeSuffix(".tar")}-${calculateArtifactDigest(it)}") }
}

// Fills the NuGet.config template of a test-data folder with a fallback folder and writes it
// into the target folder.
private fun nugetConfig(testData: File, fallbackFolder: String, target: File, onlyLocal: Boolean) {
  updateNugetConfigNugetFallBackFolder(fallbackFolder, testData, nugetConfigTargetDir = target, onlyLocalPackages = onlyLocal)
  print(target.resolve("NuGet.config").readText())
  println()
}
