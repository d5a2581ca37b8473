/*
 * Test assertions over the solution's project model. Each walks the model with a
 * ProjectModelEntityVisitor subclass that collects loaded projects, unloaded projects or
 * unresolved references, then fails with a message listing names and URLs or grouping them by
 * project. Load failures first ask the project's ProblemsPrinter, when one is registered, to print
 * its problems.
 */
package com.jetbrains.rider.test.framework

import com.intellij.openapi.project.Project
import com.jetbrains.rider.model.projectModelTasks
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import com.jetbrains.rider.projectView.workspace.ProjectModelEntityVisitor
import com.jetbrains.rider.projectView.workspace.containingProjectEntity
import com.jetbrains.rider.test.ProblemsPrinter
import com.jetbrains.rider.util.idea.syncFromBackend
import kotlin.test.assertEquals

/**
 * Reads the reload counter from the backend synchronously and compares it with the expected count.
 */
fun assertSolutionWasReloadedTimes(project: Project, times: Int) {
  val reloadCounter = project.solution.projectModelTasks.getSolutionReloadCounter
  val actual = reloadCounter.syncFromBackend(Unit, project)
  assertEquals(times, actual)
}

/**
 * With exactly one unloaded project the message names just that project; otherwise it lists all of
 * them, comma separated, as name(url).
 */
fun assertAllProjectsWereLoaded(project: Project) {
  val unloadedProjects = getUnloadedProjects(project)
  if (unloadedProjects.any()) {
    val problemsPrinter = project.getComponent(ProblemsPrinter::class.java)
    problemsPrinter?.printProblemsAfterLoad(project)
    if (unloadedProjects.size == 1) {
      kotlin.test.fail("Project '${unloadedProjects.single().name}(${unloadedProjects.single().url})' load failed")
    } else {
      kotlin.test.fail("<Project load failed>. Projects which weren't loaded: " + unloadedProjects.joinToString(separator = ",") { "${it.name}(${it.url})" })
    }
  }
}

/**
 * A null minimum means every project must load. Otherwise only the number of loaded projects is
 * checked against the minimum, and the unloaded ones are logged as an error before the test fails.
 */
fun assertCountProjectsWereLoaded(project: Project, minimalCountProjects: Int?) {
  val loadedProjects = getLoadedProjects(project)
  if (minimalCountProjects == null) {
    assertAllProjectsWereLoaded(project)
  } else if (loadedProjects.size < minimalCountProjects) {
    //print not loaded projects
    val unloadedProjects = getUnloadedProjects(project)
    val problemsPrinter = project.getComponent(ProblemsPrinter::class.java)
    problemsPrinter?.printProblemsAfterLoad(project)
    frameworkLogger.error("<Project load failed. Expect $minimalCountProjects, load ${loadedProjects.size}>." +
                          "Projects which weren't loaded: ${unloadedProjects.joinToString(separator = ",") { "${it.name}(${it.url})" }} ")
    kotlin.test.fail("<Project load failed>. Too little projects were loaded: ${loadedProjects.size}, need minimum $minimalCountProjects")
  }
}

fun getUnloadedProjects(project: Project): List<ProjectModelEntity> {
  val visitor = object : ProjectModelEntityVisitor() {
    val unloadedProjects = ArrayList<ProjectModelEntity>()
    // Collects the entity and returns Stop instead of the base result.
    override fun visitUnloadedProject(entity: ProjectModelEntity): Result {
      unloadedProjects.add(entity)
      return Result.Stop
    }
  }
  visitor.visit(project)
  return visitor.unloadedProjects
}

fun getLoadedProjects(project: Project): List<ProjectModelEntity> {
  frameworkLogger.info("Get all loaded projects for solution: '${project.name}'")

  val visitor = object : ProjectModelEntityVisitor() {
    val loadedProjects = ArrayList<ProjectModelEntity>()
    // Delegating to the base keeps its default result for this entity, unlike the Stop returned by
    // the other visitors.
    override fun visitProject(entity: ProjectModelEntity): Result {
      loadedProjects.add(entity)
      return super.visitProject(entity)
    }
  }
  visitor.visit(project)
  frameworkLogger.info("Found ${visitor.loadedProjects.size} loaded projects")

  return visitor.loadedProjects
}

fun assertAllReferencesWereResolved(project: Project) {
  val visitor = object : ProjectModelEntityVisitor() {
    val unresolvedReferences = ArrayList<ProjectModelEntity>()
    override fun visitUnresolvedReference(entity: ProjectModelEntity): Result {
      unresolvedReferences.add(entity)
      return Result.Stop
    }
  }
  visitor.visit(project)
  if (visitor.unresolvedReferences.any()) {
    //group references by the project name they come from
    val unresolvedByProject = HashMap<String, ArrayList<String>>()
    visitor.unresolvedReferences.forEach {
      val projectName = it.containingProjectEntity()?.name ?: "unknown"
      if (unresolvedByProject.containsKey(projectName)) {
        unresolvedByProject[projectName]!!.add(it.name)
      } else {
        unresolvedByProject[projectName] = arrayListOf(it.name)
      }
    }
    val aggregateString = StringBuilder()
    unresolvedByProject.keys.forEach { projectName ->
      aggregateString.append(projectName).append(" has ${unresolvedByProject[projectName]!!.size} unresolved references: ")
        .append(unresolvedByProject[projectName]!!.joinToString(";")).append('\n')
    }
    // A plain Exception, not an assertion failure, carries the aggregated text.
    throw Exception(aggregateString.toString())
  }
}
