package com.jetbrains.rider.test

import com.jetbrains.rd.ide.model.UnrealVersion
import com.jetbrains.rider.test.unreal.UnrealTestingEngineList
import kotlin.test.Test
import kotlin.test.assertEquals

class UnrealEngineListTest {
  @Test
  fun `engines of Install_ini are read with their versions, and only installed builds of the testing versions are tested`() {
    val home = kotlin.io.path.createTempDirectory("ue").toFile()
    fun engine(name: String, patch: Int, installed: Boolean) = home.resolve(name).apply {
      resolve("Engine/Build").mkdirs()
      resolve("Engine/Build/Build.version").writeText("""{ "MajorVersion": 5, "MinorVersion": 6, "PatchVersion": $patch }""")
      if (installed) resolve("Engine/Build/InstalledBuild.txt").writeText("")
    }
    val epic = if (System.getProperty("os.name").startsWith("Mac")) home.resolve("Library/Application Support/Epic") else home.resolve(".config/Epic")
    epic.resolve("UnrealEngine").mkdirs()
    epic.resolve("UnrealEngine/Install.ini").writeText("[Installations]\nEgs=${engine("egs", 1, true)}\n; a comment\nSrc=${engine("src", 0, false)}\n")
    System.setProperty("user.home", home.path)

    assertEquals(listOf("{Egs}"), UnrealTestingEngineList.testingEngines.map { it.id })
    assertEquals(UnrealVersion(5, 6, 0), UnrealTestingEngineList.findEngine(UnrealVersion(5, 6, 1), isInstalledBuild = false).version)
  }
}
