// Stand-in for the remote-development platform's application shortcuts (host code, not fetched).
package com.jetbrains.rd.platform.util

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ex.ApplicationEx

/** The application once the host has made one, else null. */
val applicationOrNull: Application? get() = ApplicationManager.getApplicationIfCreated()

@JvmName("applicationOrNullFn")
fun getApplicationOrNull(): Application? = applicationOrNull

val applicationEx: ApplicationEx get() = ApplicationManager.getApplication() as ApplicationEx

/** The project an action's data context names. */
fun getProject(dataContext: com.intellij.openapi.actionSystem.DataContext): com.intellij.openapi.project.Project? =
  com.intellij.openapi.actionSystem.CommonDataKeys.PROJECT.getData(dataContext)

@JvmName("projectOf")
fun com.intellij.openapi.actionSystem.DataContext.getProject(): com.intellij.openapi.project.Project? = getProject(this)
