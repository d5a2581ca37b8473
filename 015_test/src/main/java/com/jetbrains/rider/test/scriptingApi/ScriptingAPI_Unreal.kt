/*
 * Test helpers for Unreal Engine projects: they rewrite .uproject JSON, run the engine's Build.bat
 * to generate project files, copy extra files, assets and plugins from the test data tree into the
 * active solution, check Unreal logs for unwanted patterns and find installed engines. Engine
 * discovery reads up to three sources in turn (launcher data, Windows registry, Install.ini off
 * Windows), and each engine found gets its version from Build.version and its installed-build flag
 * from a marker file. The copy and log helpers read UnrealBase's activeSolution and
 * activeSolutionDirectory, so a solution must already be open.
 */
package com.jetbrains.rider.test.scriptingApi

import com.google.gson.GsonBuilder
import com.intellij.openapi.project.Project
import com.intellij.util.system.OS
import com.jetbrains.rd.ide.model.UnrealEngine
import com.jetbrains.rd.ide.model.UnrealVersion
import com.jetbrains.rider.test.asserts.shouldBeNull
import com.jetbrains.rider.test.asserts.shouldExists
import com.jetbrains.rider.test.framework.combine
import com.jetbrains.rider.test.framework.flushQueues
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.framework.testData.TestDataStorage
import com.jetbrains.rider.test.unreal.UnrealBase
import com.jetbrains.rider.test.unreal.suplementary.LauncherInstalledData
import com.jetbrains.rider.test.unreal.suplementary.UnrealVersionData
import com.jetbrains.rider.test.unreal.suplementary.UprojectData
import com.jetbrains.rider.test.unreal.suplementary.UprojectPlugins
import com.sun.jna.platform.win32.Advapi32Util
import com.sun.jna.platform.win32.WinReg
import java.io.File
import java.nio.file.Files
import java.nio.file.FileVisitResult
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.SimpleFileVisitor
import java.nio.file.StandardCopyOption
import java.nio.file.attribute.BasicFileAttributes
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlin.io.path.readText
import kotlin.test.assertTrue

val TestDataStorage.unrealAdditionalSourceDir: File
  get() = testDataDirectory.combine("unreal", "additionalSource")

/**
 * Frontend and Backend go to the LogType overload; game and editor logs are read from
 * <activeSolution>.log in the current Unreal log directory, where the boolean picks game (true) or
 * editor (false) and the `!!` throws if no directory is known. Any other ULogType checks no file.
 */
fun UnrealBase.parseAndValidateLog(logType: ULogType, pattern: Regex) {
  when (logType) {
    ULogType.Frontend -> parseAndValidateLog(LogType.Frontend, pattern)
    ULogType.Backend -> parseAndValidateLog(LogType.Backend, pattern)
    else -> {
      val files = when (logType) {
        ULogType.UnrealGame -> listOf(getCurrentUnrealLogDirectory(true)!!.resolve("${activeSolution}.log"))
        ULogType.UnrealEditor -> listOf(getCurrentUnrealLogDirectory(false)!!.resolve("${activeSolution}.log"))
        else -> emptyList<File>()
      }

      for (file in files) {
        // useLines closes the file, and firstOrNull stops reading at the first matching line, so
        // the assertion below fails on any match.
        val foundLine = file.useLines { lines -> lines.firstOrNull { pattern.containsMatchIn(it) } }
        foundLine.shouldBeNull("$pattern was found in $logType log file ($file)")
      }
    }
  }
}

/**
 * Parses the file into UprojectData, sets EngineAssociation to the engine id and the
 * plugin-default flag, then writes the pretty-printed JSON back over the same file.
 */
internal fun prepareUprojectFile(uprojectFile: File, engine: UnrealEngine, disableEnginePlugins: Boolean = true, plugins: List<UprojectPlugins> = emptyList()) {
  val gson = GsonBuilder().setPrettyPrinting().create()
  val uprojectData = gson.fromJson(uprojectFile.readText(), UprojectData::class.java)
  uprojectData.apply {
    EngineAssociation = engine.id
    DisableEnginePluginsByDefault = disableEnginePlugins
    if (plugins.isNotEmpty()) {
      // A missing Plugins list counts as empty; existing entries are kept and the given plugins
      // are appended after them, with no de-duplication.
      Plugins = (Plugins ?: ArrayList()) + plugins
    }
  }
  val uprojectText = gson.toJson(uprojectData)
  frameworkLogger.info("Content of final UProject: $uprojectText")
  uprojectFile.writeText(uprojectText)
}

internal fun generateSolutionFromUProject(uprojectFile: File, currentEngine: UnrealEngine, timeout: Duration = Duration.ofSeconds(90)) {
  // Installed builds get -rocket, source builds get -engine.
  val engineType = if (currentEngine.isInstalledBuild) "-rocket" else "-engine"
  val unrealScript = File(currentEngine.path, "Engine\\Build\\BatchFiles\\Build.bat")
  unrealScript.shouldExists()

  // This string is later split on single spaces into separate process arguments.
  val ubtArgs = "-ProjectFiles -game -progress $engineType -project=\"${uprojectFile.absolutePath}\""

  frameworkLogger.info("Generating sln command: $unrealScript $ubtArgs")
  val ubtProc = ProcessBuilder(unrealScript.absolutePath, *ubtArgs.split(" ").toTypedArray()).start()
  // Stderr is read on another thread while stdout is read, and both before waitFor, so the timeout
  // only counts once the output streams have closed.
  val stdErrorFuture = CompletableFuture.supplyAsync { ubtProc.errorStream.bufferedReader().readText() }
  val stdInput = ubtProc.inputStream.bufferedReader().readText()
  if (stdInput.isNotEmpty()) frameworkLogger.info("UBT stdout output:\n${stdInput}")
  val stdError = stdErrorFuture.get()
  frameworkLogger.info("UBT stderr output:\n${stdError}")
  // Waits at most timeout seconds (90 by default); since both streams were read to their end
  // above, the process has usually finished writing by now.
  ubtProc.waitFor(timeout.seconds, TimeUnit.SECONDS)
}

/**
 * For version 5.3.2, minor = true gives "5.3" and false gives "5.3.2".
 */
fun UnrealVersion.asString(minor: Boolean = false): String {
  return if (minor) "${major}.${this.minor}" else "${major}.${this.minor}.${this.patch}"
}

/**
 * Compares only major and minor, so 5.3.0 and 5.3.2 count as equal.
 */
internal fun UnrealVersion.basicallyEquals(other: UnrealVersion): Boolean {
  if (this === other) return true
  if (major != other.major) return false
  if (minor != other.minor) return false
  return true
}

/**
 * Orders by major, then minor, then patch, returning the first nonzero difference; 5.2.9 vs 5.3.0
 * gives 2 - 3 = -1. Being an operator, it lets UnrealVersion values be used with < and >.
 */
internal operator fun UnrealVersion.compareTo(other: UnrealVersion): Int {
  if (major != other.major) {
    return major - other.major
  }

  if (minor != other.minor) {
    return minor - other.minor
  }

  return patch - other.patch
}

/**
 * Attaches to the process, runs the test body inside executeWithUnrealGold, then asserts the
 * detach and flushes queues; the finally block tears the session down even when the test or an
 * assertion throws.
 */
fun UnrealBase.attachDebuggerToProcess(project: Project, process: Process, timeout: Duration, expectedDebuggerClass: Class<*>, test: DebugTestExecutionContext.() -> Unit) {
  val session = attachToLocalProcess(project, process, timeout, expectedDebuggerClass)
  try {
    executeWithUnrealGold {
      DebugTestExecutionContext(it, session).apply {
        test()
        assertDetachFinish()
        flushQueues()
      }
    }
  }
  finally {
    teardownDebuggerSession(session, false)
  }
}


/**
 * Source is taken from additionalSource/files; a directory is copied one level deep, since
 * Kotlin's copyTo on a subdirectory creates it empty, while a single file keeps its name under the
 * target directory. Existing files are overwritten.
 */
internal fun UnrealBase.copyAdditionalFilesToProject(relativeSource: String, relativeTarget: String = "") {
  val source = unrealAdditionalSourceDir.resolve("files").resolve(relativeSource)
  val target = activeSolutionDirectory.resolve(relativeTarget)
  assertTrue(source.exists(), "Not found necessary file $source. Please check $unrealAdditionalSourceDir")
  if (source.isDirectory) {
    source.listFiles()?.forEach { file ->
      file.copyTo(target.resolve(file.name), overwrite = true)
    }
  }
  else {
    source.copyTo(target.resolve(source.name), overwrite = true)
  }
}

/**
 * Picks the first directory named after the active solution under assets, then the first directory
 * inside it named major.minor; for engine 5.3.2 that is "5.3". Returns copyRecursively's Boolean,
 * or Unit after logging a warning when nothing matches.
 */
internal fun UnrealBase.copyAdditionalAssetsToProject(engineVersion: UnrealVersion): Any {
  val assets = unrealAdditionalSourceDir.combine("assets").walk().firstOrNull { it.isDirectory && it.name == activeSolution }
  val desiredAssetsVersion = assets?.walk()?.firstOrNull { it.isDirectory && it.name == "${engineVersion.major}.${engineVersion.minor}" }
  return if (desiredAssetsVersion != null) {
    // copyRecursively is called with overwrite off, so an asset already present in Content makes
    // it throw.
    desiredAssetsVersion.copyRecursively(activeSolutionDirectory.resolve("Content"))
  }
  else {
    frameworkLogger.warn("Not found additional assets for $activeSolution in $unrealAdditionalSourceDir")
  }
}

internal fun UnrealBase.copyAdditionalPluginToProject(pluginName: String) {
  // Copies the whole plugin folder into Plugins/<pluginName>, overwriting existing files.
  unrealAdditionalSourceDir.resolve("plugins/$pluginName").copyRecursively(activeSolutionDirectory.resolve("Plugins/$pluginName"), true)
}

/**
 * Mirrors the tree under additionalSource/files/<relativeSource> into the solution directory,
 * except that files under a top-level Source folder are moved into Source/<activeSolution>.
 */
internal fun UnrealBase.copyAdditionalFileStructureToProject(relativeSource: String) {
  val sourcePath = unrealAdditionalSourceDir.resolve("files").resolve(relativeSource).toPath()
  val targetPath = activeSolutionDirectory.resolve(activeSolutionDirectory).toPath()

  Files.walkFileTree(sourcePath, object : SimpleFileVisitor<Path>() {
    override fun preVisitDirectory(dir: Path, attrs: BasicFileAttributes): FileVisitResult {
      // Directories are mirrored without remapping, so Source/Foo is created as-is even though its
      // files land in Source/<activeSolution>/Foo.
      val newDir = targetPath.resolve(sourcePath.relativize(dir))
      Files.createDirectories(newDir)
      return FileVisitResult.CONTINUE
    }

    override fun visitFile(file: Path, attrs: BasicFileAttributes): FileVisitResult {
      val relativeFilePath = sourcePath.relativize(file)
      // If the path does not start with Source, copies directly into [Project] directory instead of [Project]/Source
      val newPath = if (relativeFilePath.startsWith("Source") && relativeFilePath.nameCount > 1) {
        // Example: Source/Foo/Bar.cpp becomes <target>/Source/<activeSolution>/Foo/Bar.cpp, while
        // a file directly at Source (nameCount 1) takes the else branch.
        targetPath.resolve("Source").resolve(activeSolution).resolve(relativeFilePath.subpath(1, relativeFilePath.nameCount))
      } else {
        targetPath.resolve(relativeFilePath)
      }
      // Needed because the remapped parent directories are not made by preVisitDirectory.
      Files.createDirectories(newPath.parent)
      Files.copy(file, newPath, StandardCopyOption.REPLACE_EXISTING)
      return FileVisitResult.CONTINUE
    }
  })
}

/**
 * Results from all sources are appended in order without merging, so one engine can appear more
 * than once.
 */
internal fun getInstalledEnginesFromFrontend(): ArrayList<UnrealEngine> {
  val engines = ArrayList<UnrealEngine>()

  val launcherInstalledPath = getApplicationSettingsDir().resolve("UnrealEngineLauncher").resolve("LauncherInstalled.dat")

  if (Files.exists(launcherInstalledPath)) {
    val gson = GsonBuilder().setPrettyPrinting().create()
    val launcherInstalledData = gson.fromJson(launcherInstalledPath.readText(), LauncherInstalledData::class.java)
    for (installation in launcherInstalledData.InstallationList) {
      if (installation.AppName.startsWith("UE_", ignoreCase = true)) {
        // An AppName of "UE_5.3" yields the id "5.3"; entries whose install path no longer exists
        // are skipped.
        val id = installation.AppName.substring("UE_".length)
        val path = Paths.get(installation.InstallLocation)
        if (Files.exists(path)) {
          engines.add(UnrealEngine(id, path.toString(), getUnrealVersion(path), isInstalledBuild(path)))
        }
      }
    }
  }

  // Windows things
  if (OS.CURRENT == OS.Windows) {
    val UE_REGKEY_ENGINE_BUILDS = "Software\\Epic Games\\Unreal Engine\\Builds"
    val reg_key_locations = listOf(
      Pair(WinReg.HKEY_LOCAL_MACHINE, 256),
      Pair(WinReg.HKEY_CURRENT_USER, 256))

    for (location in reg_key_locations) {
      try {
        // Each value name under the Builds key becomes the engine id and its value the install
        // path.
        Advapi32Util.registryGetValues(location.first, UE_REGKEY_ENGINE_BUILDS, location.second).forEach { (key, value) ->
          val pathValue = Paths.get(value as String)
          if (Files.exists(pathValue)) {
            engines.add(UnrealEngine(key, pathValue.toString(), getUnrealVersion(pathValue), isInstalledBuild(pathValue)))
          }
        }
      }
      catch (e: Exception) {
        // just do nothing
      }
    }
  }

  // Linux or macOS
  if (OS.CURRENT != OS.Windows) {
    val installFile = getApplicationSettingsDir().resolve("UnrealEngine").resolve("Install.ini")
    if (Files.notExists(installFile)) {
      frameworkLogger.warn("$installFile doesn't exist")
      // Returns early with only the launcher entries already collected.
      return engines
    }

    // Reading lines ignores windows line separator if present
    Files.readAllLines(installFile, Charsets.UTF_8).forEach { line ->
      if (line.startsWith(';')) return@forEach
      // Lines without '=' are skipped, and so are lines starting with ';'.
      val delim = line.indexOf('=')
      if (delim == -1) return@forEach
      val pathValue = Paths.get(line.substring(delim + 1).trim())
      if (Files.exists(pathValue)) {
        val key = line.substring(0, delim).trim()
        // The key is wrapped in braces whether or not it had them, so "5.3" and "{5.3}" both
        // become "{5.3}".
        engines.add(UnrealEngine("{${key.trim('{', '}')}}", pathValue.toString(), getUnrealVersion(pathValue), isInstalledBuild(pathValue)))
      }
    }
  }

  frameworkLogger.info("Found installed engines: $engines")
  return engines
}

/**
 * PROGRAMDATA is used only on Windows; any OS other than Windows, macOS or Linux throws
 * NotImplementedError.
 */
private fun getApplicationSettingsDir(): Path {
  val programData = System.getenv("PROGRAMDATA")
  val homeDirectory = System.getProperty("user.home")
  return when (OS.CURRENT) {
    OS.Windows -> Paths.get("$programData/Epic")
    OS.macOS -> Paths.get("$homeDirectory/Library/Application Support/Epic")
    OS.Linux -> Paths.get("$homeDirectory/.config/Epic")
    else -> throw NotImplementedError()
  }
}

/**
 * Reads Engine/Build/Build.version as JSON, so an install path without that file makes discovery
 * throw.
 */
private fun getUnrealVersion(path: Path): UnrealVersion {
  val gson = GsonBuilder().setPrettyPrinting().create()
  val unrealVersion =
    gson.fromJson(path.resolve("Engine").resolve("Build").resolve("Build.version").readText(), UnrealVersionData::class.java)
  return UnrealVersion(unrealVersion.MajorVersion, unrealVersion.MinorVersion, unrealVersion.PatchVersion)
}

/**
 * An engine counts as an installed build when Engine/Build/InstalledBuild.txt exists; its content
 * is not read.
 */
private fun isInstalledBuild(path: Path): Boolean {
  val markerFile = path.resolve("Engine").resolve("Build").resolve("InstalledBuild.txt")
  return Files.exists(markerFile)
}
