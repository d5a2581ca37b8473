// Stand-in for the product frontend's patch-engine completion item (host code, not fetched).
package com.jetbrains.rider.editorActions

import com.jetbrains.rdclient.completion.ProtocolLookupItemBase

class RiderPatchEngineProtocolItem(completionItem: Any, lookupString: String) : ProtocolLookupItemBase(completionItem, lookupString)
