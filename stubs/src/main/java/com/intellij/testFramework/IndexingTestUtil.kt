// Stand-in for the IDE test framework's indexing wait (host code, not fetched): the stand-in host indexes
// nothing, so the wait only checks the project is open.
package com.intellij.testFramework

import com.intellij.openapi.project.Project

object IndexingTestUtil {
  @JvmStatic
  fun waitUntilIndexesAreReady(project: Project) {
    check(!project.isDisposed) { "$project is disposed" }
  }
}
