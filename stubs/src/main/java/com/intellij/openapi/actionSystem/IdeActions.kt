// Stand-in for the IDE platform's action id constants (host code, not fetched).
package com.intellij.openapi.actionSystem

object IdeActions {
  const val ACTION_SHOW_INTENTION_ACTIONS = "ShowIntentionActions"
}
