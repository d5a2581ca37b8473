// Stand-in for the IDE platform's project lifetime shortcut (host code, not fetched): the same lifetime as
// the remote-dev platform's Project.lifetime.
package com.intellij.openapi.rd.util

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.platform.util.lifetime as platformLifetime

val Project.lifetime: Lifetime get() = platformLifetime
