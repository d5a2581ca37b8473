// Stand-in for the IDE platform's parameter info listener (host code, not fetched): told when the parameter
// info hint is updated or hidden.
package com.intellij.codeInsight.hint

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface ParameterInfoListener {
  fun hintUpdated(result: ParameterInfoControllerBase.Model)
  fun hintHidden(project: Project)

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<ParameterInfoListener> = ExtensionPointName.create("com.intellij.codeInsight.parameterInfo.listener")
  }
}
