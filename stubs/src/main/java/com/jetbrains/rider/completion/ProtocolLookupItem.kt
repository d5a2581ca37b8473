// Stand-in for the product frontend's backend completion item (host code, not fetched).
package com.jetbrains.rider.completion

import com.jetbrains.rdclient.completion.ProtocolLookupItemBase

class ProtocolLookupItem(completionItem: Any, lookupString: String) : ProtocolLookupItemBase(completionItem, lookupString)
