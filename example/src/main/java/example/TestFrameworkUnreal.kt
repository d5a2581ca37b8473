package example

import com.jetbrains.rider.test.scriptingApi.asString
import com.jetbrains.rider.test.unreal.UnrealConstants
import com.jetbrains.rider.test.unreal.UnrealTestingEngineList
import java.io.File

// The Unreal engine list of the test framework on this machine's layout (Linux and macOS: the launcher's
// installations and Install.ini under the user's Epic settings folder): the home folder is [folder], holding a
// launcher-installed 5.6.1 engine, a 5.5.4 source build and a 4.26 engine no test uses.
fun runUnrealEngines(args: List<String>) {
  val home = (args.firstOrNull()?.let(::File) ?: kotlin.io.path.createTempDirectory("unreal").toFile()).absoluteFile
  fun engine(name: String, major: Int, minor: Int, patch: Int, installed: Boolean) = home.resolve("Engines/$name").apply {
    resolve("Engine/Build").mkdirs()
    resolve("Engine/Build/Build.version").writeText("""{ "MajorVersion": $major, "MinorVersion": $minor, "PatchVersion": $patch, "Changelist": 0 }""")
    if (installed) resolve("Engine/Build/InstalledBuild.txt").writeText("")
  }
  val epic = if (System.getProperty("os.name").startsWith("Mac")) home.resolve("Library/Application Support/Epic") else home.resolve(".config/Epic")
  epic.resolve("UnrealEngineLauncher").mkdirs()
  epic.resolve("UnrealEngineLauncher/LauncherInstalled.dat").writeText(
    """{ "InstallationList": [ { "AppName": "UE_5.6", "InstallLocation": "${engine("UE_5.6", 5, 6, 1, true)}" } ] }""")
  epic.resolve("UnrealEngine").mkdirs()
  epic.resolve("UnrealEngine/Install.ini").writeText(
    "[Installations]\n; source builds\n{A1B2}=${engine("Source55", 5, 5, 4, false)}\nOld=${engine("UE_4.26", 4, 26, 2, true)}\n")
  System.setProperty("user.home", home.path)

  println("installed engines:")
  UnrealTestingEngineList.installedEngineList.forEach { println("  ${it.id}: ${it.version.asString()} ${if (it.isInstalledBuild) "installed" else "source"} build") }
  println("testing versions: ${UnrealConstants.testingVersions.joinToString { it.asString() }}")
  println("engines tested (installed builds of the testing versions): ${UnrealTestingEngineList.testingEngines.joinToString { it.id }}")
  println("latest: ${UnrealTestingEngineList.getLatestEngine().id}, last testing engine: ${UnrealConstants.lastTestingEngine.version.asString(minor = true)}")
  println("5.5 source build: ${UnrealTestingEngineList.findEngine(UnrealConstants.unrealPrevious, isInstalledBuild = false).id}")
  println("previous (installed): ${runCatching { UnrealTestingEngineList.getPreviousEngine().id }.getOrElse { it.message }}")
}
