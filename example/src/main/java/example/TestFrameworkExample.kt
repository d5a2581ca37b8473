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
import com.jetbrains.rider.test.TestDirectories
import com.jetbrains.rider.test.logging.LogErrorsCollectorHandler
import com.jetbrains.rider.test.logging.RiderLoggedErrorsAccumulator
import com.jetbrains.rider.test.logging.knownErrors.RiderKnownLogErrors
import org.testng.Assert
import org.testng.SkipException
import org.testng.TestNG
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
    "annotations" -> annotations(args.getOrElse(1) { SampleTests::class.java.name }, args.getOrNull(2))
    "gold" -> gold(File(args[1]), args.drop(2).joinToString(" "))
    "gold-diff" -> println(GoldDiffGenerator().generateDiff(File(args[1]), File(args[2])))
    "gold-xml" -> goldXml(File(args[1]), File(args[2]), args[3], args.getOrElse(4) { "" })
    "errors" -> loggedErrors(args.drop(1))
    "report" -> report(args.getOrElse(1) { SampleReportedTests::class.java.name })
  }
}

private fun annotations(className: String, methodName: String?) {
  @Suppress("UNCHECKED_CAST")
  val clazz = Class.forName(className) as Class<Any>
  val method = methodName?.let { name -> clazz.methods.first { it.name == name } }
  val settings = KnownTestAnnotations.testSettings(clazz, method)
  println("settings annotations: ${settings.size}")
  println("merged settings: ${TestSettingsInstance.getFromAnnotation(settings.firstOrNull())}")
  println("solution: ${KnownTestAnnotations.solutions(clazz, method).firstOrNull()?.let { "${it.name} (${it.slnName.ifEmpty { "-" }})" }}")
  val timeout = if (method != null) TimeoutProcessor.getTestTimeout(method, clazz) else null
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
  val testng = TestNG()
  testng.setTestClasses(arrayOf(Class.forName(className)))
  testng.setUseDefaultListeners(false)
  testng.run()
  for (name in listOf("failedClasses.txt", "failedGroups.txt")) {
    val file = TestDirectories.jetTestRider.resolve(name)
    println("$file: ${if (file.exists()) file.readText() else "(none)"}")
  }
}
