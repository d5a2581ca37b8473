// Stand-in for the IDE platform's tool-window extraction for remote clients (host code, not fetched): how a
// client gets a tool window of the host, the extension that sets it for a tool window id, a client's
// view-model extractors, and the factories of tool windows built on view models.
package com.intellij.ui.viewModel.extraction

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.extensions.ExtensionPointName

enum class ToolWindowExtractorMode {
  PER_CLIENT, MIRROR, FALLBACK, DISABLE, PROJECTOR_INSTANCING, PROJECTOR_STEALING, UNSUPPORTED;

  val isUnsupported: Boolean get() = this == UNSUPPORTED
}

class ToolWindowExtractorEP(val id: String, val mode: ToolWindowExtractorMode) {
  companion object {
    @JvmField
    val EP_NAME = ExtensionPointName<ToolWindowExtractorEP>("com.intellij.toolWindowExtractor")
  }
}

/** Extracts the view model of a tool window for a client session. */
interface ToolWindowViewModelExtractor {
  val mode: ToolWindowExtractorMode
  fun isApplicable(toolWindowId: String, session: ClientProjectSession): Boolean

  companion object {
    @JvmField
    val EP_NAME = ExtensionPointName<ToolWindowViewModelExtractor>("com.intellij.toolWindowViewModelExtractor")
  }
}

/** A tool window factory whose content is a view model, so each client gets its own. */
interface ViewModelToolWindowFactory
