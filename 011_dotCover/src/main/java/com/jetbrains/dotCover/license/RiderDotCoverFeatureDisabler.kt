package com.jetbrains.dotCover.license

import com.intellij.openapi.project.Project
import java.util.Collections
import java.util.WeakHashMap

/** Turns the coverage features of a project off; they stay off for that project. */
object RiderDotCoverFeatureDisabler {
  private val disabled = Collections.newSetFromMap(WeakHashMap<Project, Boolean>())

  @JvmStatic
  fun disableFeatures(project: Project) {
    synchronized(disabled) { disabled.add(project) }
  }

  @JvmStatic
  fun isDisabled(project: Project): Boolean = synchronized(disabled) { project in disabled }
}
