package com.jetbrains.rdserver.toolWindow

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.viewModel.extraction.ToolWindowViewModelExtractor

/** The view-model extractor that applies to the tool window for the client, if any. */
internal fun findViewModelExtractor(id: String, session: ClientProjectSession): ToolWindowViewModelExtractor? =
  ToolWindowViewModelExtractor.EP_NAME.findFirstSafe { it.isApplicable(id, session) }

/** The factory that the tool window of the current project was registered with (session-free lookup of the host). */
internal fun findToolWindowFactory(id: String): Any? =
  com.intellij.openapi.project.ProjectManager.getInstance().openProjects.firstNotNullOfOrNull { ToolWindowManager.getInstance(it).getToolWindow(id)?.factory }
