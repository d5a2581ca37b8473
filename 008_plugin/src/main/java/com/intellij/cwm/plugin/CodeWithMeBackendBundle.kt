package com.intellij.cwm.plugin

import com.intellij.DynamicBundle

/** The collaboration host's texts. Its callers keep their keys in their string tables. */
object CodeWithMeBackendBundle : DynamicBundle("messages.CodeWithMeBackendBundle")
