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
