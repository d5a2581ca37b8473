// Stand-in for the IDE test framework's data provider (host code, not fetched): answers data requests
// about the project under test.
package com.intellij.testFramework

import com.intellij.openapi.project.Project

open class TestDataProvider(val project: Project) {
  open fun getData(dataId: String): Any? = if (dataId == "project") project else null
}
