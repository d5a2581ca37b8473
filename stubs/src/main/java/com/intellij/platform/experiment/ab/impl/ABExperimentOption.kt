// Stand-in for the IDE platform's A/B experiment options (host code, not fetched): an option is on for this
// installation when the host says so, in the system property idea.experiment.<option name>.
package com.intellij.platform.experiment.ab.impl

enum class ABExperimentOption {
  SHOW_TRIAL_SURVEY;

  fun isEnabled(): Boolean = java.lang.Boolean.getBoolean("idea.experiment.$name")
}
