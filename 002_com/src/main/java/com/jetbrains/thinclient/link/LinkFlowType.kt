package com.jetbrains.thinclient.link

/** How the client was started on its link (for statistics), set by the code that starts it. */
@Volatile var remDevLinkFlowType: String = "link"
