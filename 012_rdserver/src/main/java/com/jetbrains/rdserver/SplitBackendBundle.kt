package com.jetbrains.rdserver

import com.intellij.DynamicBundle

/** The remote-development backend's texts. Its callers keep their keys in their string tables. */
object SplitBackendBundle : DynamicBundle("messages.SplitBackendBundle")
