package com.jetbrains.thinclient

import com.intellij.DynamicBundle

/** The remote-development frontend's texts. Its callers keep their keys in their string tables. */
object PlatformFrontendSplitBundle : DynamicBundle("messages.PlatformFrontendSplitBundle")
