// Stand-in for the IDE's per-client project session (host code, not fetched): holds the project.
package com.intellij.openapi.client

import com.intellij.openapi.project.Project

open class ClientProjectSession(val project: Project)
