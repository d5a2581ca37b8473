// Stand-in for the IDE platform's settings page registration (host code, not fetched): a page made for a
// project (or the application), under a settings group.
package com.intellij.openapi.options

import com.intellij.openapi.project.Project

class ConfigurableEP(val groupId: String?, val projectLevel: Boolean, val factory: (Project?) -> Configurable)
