// Stand-in for the IDE platform's step popup (host code, not fetched): a popup shown for a step.
package com.intellij.ui.popup

interface WizardPopup {
  val step: Any?
}
