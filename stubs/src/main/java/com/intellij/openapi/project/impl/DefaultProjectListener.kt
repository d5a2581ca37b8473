// Stand-in for the IDE platform's default-project listener (host code, not fetched): told when the default project is made.
package com.intellij.openapi.project.impl

import com.intellij.openapi.project.Project

interface DefaultProjectListener {
  fun defaultProjectImplCreated(defaultProject: Project)
}
