package com.jetbrains.thinclient

import com.intellij.DynamicBundle

/** Texts of the split-mode frontend. */
object PlatformFrontendSplitBundle : DynamicBundle("messages.PlatformFrontendSplitBundle")
