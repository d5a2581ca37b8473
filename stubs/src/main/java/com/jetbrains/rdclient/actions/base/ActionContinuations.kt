// Stand-in for the frontend's async action continuation holder (host code, not fetched): an action run with
// the holder in its data context may leave continuations (backend work it started); they are awaited before
// this returns.
package com.jetbrains.rdclient.actions.base

import com.intellij.openapi.actionSystem.DataContext
import kotlinx.coroutines.Deferred
import java.util.concurrent.CopyOnWriteArrayList

class ActionContinuationHolder {
  val continuations = CopyOnWriteArrayList<Deferred<*>>()
}

const val ACTION_CONTINUATION_HOLDER = "rdclient.actionContinuationHolder"

suspend fun <T> DataContext.withAwaitActionContinuationHolderOnDataContext(action: (DataContext) -> T): T {
  val holder = ActionContinuationHolder()
  val outer = this
  val context = object : DataContext {
    override fun getData(dataId: String): Any? = if (dataId == ACTION_CONTINUATION_HOLDER) holder else outer.getData(dataId)
  }
  val result = action(context)
  holder.continuations.forEach { it.await() }
  return result
}
