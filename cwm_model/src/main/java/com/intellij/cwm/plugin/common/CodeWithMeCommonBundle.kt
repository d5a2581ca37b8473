package com.intellij.cwm.plugin.common

import com.intellij.DynamicBundle

/** Texts shared by the collaboration plug-in's host and guest sides. */
object CodeWithMeCommonBundle : DynamicBundle("messages.CodeWithMeCommonBundle")
