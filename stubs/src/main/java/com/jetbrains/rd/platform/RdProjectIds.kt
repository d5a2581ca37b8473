// Stand-in for the IDE protocol's project ids (host code, not fetched): each project gets a number on first ask,
// and a number leads back to its project.
package com.jetbrains.rd.platform

import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.RdProjectId
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

private val ids = ConcurrentHashMap<Project, RdProjectId>()
private val projects = ConcurrentHashMap<RdProjectId, Project>()
private val nextId = AtomicInteger(1)

fun Project.getOrCreateRdProjectId(): RdProjectId = ids.computeIfAbsent(this) { p ->
  RdProjectId(nextId.getAndIncrement()).also { projects[it] = p }
}

/** The project's id, or null if it was never given one. */
val Project.rdProjectId: RdProjectId? get() = ids[this]

fun RdProjectId.toProject(): Project? = projects[this]
