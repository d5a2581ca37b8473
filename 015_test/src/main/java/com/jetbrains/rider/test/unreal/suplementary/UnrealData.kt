package com.jetbrains.rider.test.unreal.suplementary

// The JSON files of an Unreal installation and project, read and written with Gson (field names as in the files).

/** LauncherInstalled.dat: the launcher's installations. */
class LauncherInstalledData(val InstallationList: List<LauncherInstallation> = emptyList())

class LauncherInstallation(val AppName: String = "", val InstallLocation: String = "")

/** Engine/Build/Build.version. */
class UnrealVersionData(val MajorVersion: Int = 0, val MinorVersion: Int = 0, val PatchVersion: Int = 0)

/** A .uproject file. */
class UprojectData(
  var FileVersion: Int? = null,
  var EngineAssociation: String? = null,
  var Category: String? = null,
  var Description: String? = null,
  var Modules: List<Map<String, Any>>? = null,
  var DisableEnginePluginsByDefault: Boolean? = null,
  var Plugins: List<UprojectPlugins>? = null,
)

class UprojectPlugins(val Name: String, val Enabled: Boolean = true)
