// Stand-in for the product frontend's lookup presenter (host code, not fetched): fetches the full
// presentation of backend items (their display name, the lookup string on the stand-in backend), then
// calls back.
package com.jetbrains.rider.completion

import com.intellij.codeInsight.lookup.impl.LookupImpl
import com.intellij.openapi.project.Project
import com.jetbrains.rdclient.completion.ProtocolLookupItemBase

class RiderLookupAsyncPresenter(val project: Project) {
  fun updatePresentation(items: List<ProtocolLookupItemBase>, lookup: LookupImpl, onUpdated: () -> Unit) {
    items.forEach { it.displayName = it.lookupString }
    onUpdated()
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): RiderLookupAsyncPresenter = project.getService(RiderLookupAsyncPresenter::class.java)
  }
}
