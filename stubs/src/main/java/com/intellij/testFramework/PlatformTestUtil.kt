// Stand-in for the IDE test framework's utilities (host code, not fetched).
package com.intellij.testFramework

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ex.ProjectManagerEx
import com.jetbrains.rdclient.util.idea.dispatchPendingEvents

object PlatformTestUtil {
  /** Runs the AWT events queued so far (on the event dispatch thread). */
  @JvmStatic
  fun dispatchAllEventsInIdeEventQueue() = dispatchPendingEvents()

  @JvmStatic
  fun forceCloseProjectWithoutSaving(project: Project) {
    ProjectManagerEx.getInstanceEx().closeAndDispose(project)
  }
}
