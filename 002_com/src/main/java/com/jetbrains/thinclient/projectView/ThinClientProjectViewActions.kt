package com.jetbrains.thinclient.projectView

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode

/** The host ids of the project-view nodes an action's event has selected. */
fun AnActionEvent.getNavigatableIDs(): List<Int> =
  PlatformCoreDataKeys.SELECTED_ITEMS.getData(dataContext).orEmpty().mapNotNull { (it as? ThinClientProjectViewNode)?.id }
