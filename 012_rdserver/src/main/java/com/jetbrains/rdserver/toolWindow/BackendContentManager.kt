package com.jetbrains.rdserver.toolWindow

import com.intellij.ui.content.ContentManager

/** The tabs of a client's copy of a tool window. */
class BackendContentManager(val toolWindow: BackendToolWindow) : ContentManager()
