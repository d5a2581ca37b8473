// Stand-in for the frontend's undo request (host code, not fetched).
package com.jetbrains.rdclient.actions.cwm

import com.jetbrains.rdclient.requests.FrontendAsyncRequest

class FrontendUndoCallActionRequest : FrontendAsyncRequest("undo")
