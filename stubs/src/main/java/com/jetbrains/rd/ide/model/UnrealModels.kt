// Stand-in for the product's Unreal Engine protocol models (host code, not fetched): an engine (id, folder,
// version, installed or source build); the shell model listing the engines the backend found (answered by the
// backend's handler, failing until one is set); a solution's Unreal model telling whether it is an Unreal project
// (a .uproject in the solution folder).
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.RdCall
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rider.projectView.Solution
import java.io.File
import java.util.WeakHashMap

data class UnrealVersion(val major: Int, val minor: Int, val patch: Int)

data class UnrealEngine(val id: String, val path: String, val version: UnrealVersion, val isInstalledBuild: Boolean)

class UnrealShellModel {
  val getListOfEngines = RdCall<Unit, List<UnrealEngine>>()
}

private val shellModels = WeakHashMap<IProtocol, UnrealShellModel>()

val IProtocol.unrealShellModel: UnrealShellModel get() = synchronized(shellModels) { shellModels.getOrPut(this) { UnrealShellModel() } }

class UnrealModel(solution: Solution) {
  val isUnrealSolution = Property<Boolean?>(solution.project.basePath?.let { dir -> File(dir).listFiles()?.any { it.extension == "uproject" } } ?: false)
}

private val unrealModels = WeakHashMap<Solution, UnrealModel>()

val Solution.unrealModel: UnrealModel get() = synchronized(unrealModels) { unrealModels.getOrPut(this) { UnrealModel(this) } }
