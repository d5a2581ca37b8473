// Stand-in for the protocol model of publishable projects (host code, not fetched): once the solution is
// loaded, the backend lists its projects that can be published (executables and web projects), by id.
package com.jetbrains.rider.model

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.projectView.Solution
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import com.jetbrains.rider.projectView.workspace.ProjectModelEntityVisitor
import java.io.File
import java.net.URI
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

class PublishableProjectModel(val projectName: String, val projectFilePath: String)

class PublishableProjectsModel(solution: Solution) {
  val publishableProjects = ConcurrentHashMap<UUID, PublishableProjectModel>()

  init {
    solution.isLoaded.advise(Lifetime.Eternal) { loaded ->
      if (loaded != true) return@advise publishableProjects.clear()
      object : ProjectModelEntityVisitor() {
        override fun visitProject(entity: ProjectModelEntity): Result {
          val file = File(URI(entity.url))
          val text = file.readText()
          if ("<OutputType>Exe</OutputType>" in text || "Microsoft.NET.Sdk.Web" in text)
            publishableProjects[UUID.nameUUIDFromBytes(file.path.toByteArray())] = PublishableProjectModel(entity.name, file.path)
          return Result.Continue
        }
      }.visit(solution.project)
    }
  }
}

private val models = WeakHashMap<Solution, PublishableProjectsModel>()

val Solution.publishableProjectsModel: PublishableProjectsModel
  get() = synchronized(models) { models.getOrPut(this) { PublishableProjectsModel(this) } }
