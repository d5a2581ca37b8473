// Stand-in for the product frontend's patch-engine item presenter (host code, not fetched): as the lookup
// presenter, for patch-engine items.
package com.jetbrains.rider.completion.patchEngine

import com.intellij.codeInsight.lookup.impl.LookupImpl
import com.intellij.openapi.project.Project
import com.jetbrains.rider.editorActions.RiderPatchEngineProtocolItem

class RiderPatchEngineItemPresenter(val project: Project) {
  fun updatePresentation(items: List<RiderPatchEngineProtocolItem>, lookup: LookupImpl, onUpdated: () -> Unit) {
    items.forEach { it.displayName = it.lookupString }
    onUpdated()
  }
}
