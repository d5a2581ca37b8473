package example

import com.jetbrains.rider.test.facades.solution.RiderSolutionApiFacade
import com.jetbrains.rider.test.framework.NuGetFallbackDirSetupHelper
import com.jetbrains.rider.test.scriptingApi.getRootProcessPid
import com.jetbrains.rider.test.scriptingApi.tryTerminateThenKill
import com.jetbrains.rider.test.suplementary.ExternalSolutions
import com.jetbrains.rider.test.suplementary.InternalSolutions
import com.jetbrains.rider.test.tooling.manager.TestToolsManager
import com.jetbrains.rider.test.tooling.manager.TestToolsManagerFactory
import com.jetbrains.rider.test.tooling.testTools
import java.io.File
import java.time.Duration

// Which tool manager the environment selects, and which tool groups it can give.
fun runToolSelection() {
  val manager = TestToolsManagerFactory.create()
  println("tool manager: ${manager.javaClass.simpleName} (testTools(): ${testTools().javaClass.simpleName})")
  val groups = listOf<Pair<String, (TestToolsManager) -> Any>>(
    "build" to { it.build }, "build.dotNetSdk" to { it.build.dotNetSdk }, "build.mono" to { it.build.mono },
    "build.msBuild" to { it.build.msBuild }, "android" to { it.android }, "diagnostics" to { it.diagnostics },
    "iisExpress" to { it.iisExpress }, "ssdt" to { it.ssdt })
  for ((name, get) in groups) {
    val result = runCatching { get(manager) }
    println("  $name: " + result.fold({ "available" }, { "not available (${it.message!!.lines().first()})" }))
  }
}

// The NuGet packages a list file names, those in a package cache folder, and what the cache lacks.
fun runNuGetList(listFile: File, cacheFolder: File) {
  val listed = NuGetFallbackDirSetupHelper.getNuGetPackagesSet(listFile)
  val cached = NuGetFallbackDirSetupHelper.getNugetPackagesSetInCache(cacheFolder)
  println("listed (${listed.size}): ${listed.sorted().joinToString { "${it.name} ${it.version}" }}")
  println("in cache (${cached.size}): ${cached.sorted().joinToString { "${it.name} ${it.version}" }}")
  println("missing from cache: ${listed.subtract(cached).sorted().joinToString { "${it.name} ${it.version}" }.ifEmpty { "none" }}")
  println("in cache, not listed: ${cached.subtract(listed).sorted().joinToString { "${it.name} ${it.version}" }.ifEmpty { "none" }}")
}

// The catalogue entry a solution name stands for (a test-data solution of that name when none matches).
fun runFindSolution(name: String) {
  val solution = RiderSolutionApiFacade().findSolutionByName(name, listOf(ExternalSolutions::class, InternalSolutions::class))
  println("$name -> ${solution.javaClass.simpleName} ${solution.name} (sln: ${solution.slnName.ifEmpty { "-" }})")
}

// Ends a real process the framework's way: SIGTERM, then SIGKILL when it does not exit in time.
fun runProcessCleanup(command: List<String>, timeoutMs: Long) {
  val process = ProcessBuilder(command).inheritIO().start()
  Thread.sleep(300)
  println("started pid ${getRootProcessPid(process)}: ${command.joinToString(" ")}, alive: ${process.isAlive}")
  val start = System.nanoTime()
  process.tryTerminateThenKill(Duration.ofMillis(timeoutMs))
  println("after tryTerminateThenKill (${(System.nanoTime() - start) / 1_000_000} ms): alive: ${process.isAlive}, exit code: ${process.exitValue()}")
}
