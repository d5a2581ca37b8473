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
import java.io.File
import java.util.concurrent.TimeUnit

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

fun runTestFramework(args: List<String>) {
  when (args.firstOrNull()) {
    "annotations" -> annotations(args.getOrElse(1) { SampleTests::class.java.name }, args.getOrNull(2))
    "gold" -> gold(File(args[1]), args.drop(2).joinToString(" "))
    "gold-diff" -> println(GoldDiffGenerator().generateDiff(File(args[1]), File(args[2])))
    "gold-xml" -> goldXml(File(args[1]), File(args[2]), args[3], args.getOrElse(4) { "" })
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
