package com.jetbrains.thinclient.projectView

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.ProjectViewNavigation
import com.jetbrains.codeWithMe.model.ProjectViewPaneModel
import com.jetbrains.rd.util.lifetime.Lifetime

internal val LOG = Logger.getInstance(ThinClientProjectViewPane::class.java)

/** A project-view pane the host shows on this client: its model, and the lifetime the pane lives in. */
class ThinClientProjectViewPaneBinding(val project: Project, val model: ProjectViewPaneModel, val lifetime: Lifetime) {
  /** Asks the host to open the nodes [ids]. */
  fun navigate(ids: List<Int>, requestFocus: Boolean, rightSplit: Boolean = false) =
    model.navigate.fire(ProjectViewNavigation(ids, requestFocus, rightSplit))
}
