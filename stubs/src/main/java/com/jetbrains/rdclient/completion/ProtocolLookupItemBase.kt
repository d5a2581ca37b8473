// Stand-in for the frontend's backend completion item (host code, not fetched): the item the backend sent,
// its full presentation once fetched.
package com.jetbrains.rdclient.completion

import com.intellij.codeInsight.completion.PrioritizedLookupElement
import com.intellij.codeInsight.lookup.LookupElement

open class ProtocolLookupItemBase(val completionItem: Any, lookupString: String) : LookupElement(lookupString) {
  @Volatile var displayName: String? = null
  fun shouldRequestUpdate(): Boolean = displayName == null
}

fun LookupElement.tryGetProtocolItem(): ProtocolLookupItemBase? =
  this as? ProtocolLookupItemBase ?: (this as? PrioritizedLookupElement<*>)?.delegate as? ProtocolLookupItemBase
