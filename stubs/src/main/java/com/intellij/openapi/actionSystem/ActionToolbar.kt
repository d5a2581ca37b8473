// Stand-in for the IDE platform's action toolbar (host code, not fetched): a component showing actions.
package com.intellij.openapi.actionSystem

interface ActionToolbar {
  val actions: List<AnAction>
}
