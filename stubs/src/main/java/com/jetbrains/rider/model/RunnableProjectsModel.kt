// Stand-in for the protocol model of the solution's runnable projects (host code, not fetched): the projects the
// backend can run, once it has told them.
package com.jetbrains.rider.model

import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rider.projectView.Solution

data class RunnableProject(val name: String, val projectFilePath: String)

class RunnableProjectsModel {
  val projects = OptProperty<List<RunnableProject>>()
}

val Solution.runnableProjectsModel: RunnableProjectsModel get() = project.getService(RunnableProjectsModel::class.java)
