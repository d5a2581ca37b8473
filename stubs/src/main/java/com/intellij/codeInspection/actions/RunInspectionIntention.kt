// Stand-in for the IDE platform's "run inspection on ..." intention (host code, not fetched).
package com.intellij.codeInspection.actions

import com.intellij.codeInsight.intention.IntentionAction

open class RunInspectionIntention(val inspectionName: String) : IntentionAction {
  override val text: String get() = "Run inspection '$inspectionName'"
}
