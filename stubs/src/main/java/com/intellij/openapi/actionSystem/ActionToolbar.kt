// Stand-in for the IDE platform's action toolbar (host code, not fetched): a component showing actions.
package com.intellij.openapi.actionSystem

interface ActionToolbar {
  val actions: List<AnAction>

  /** Updates the toolbar's actions' presentations (none to update in a toolbar without a component). */
  fun updateActionsAsync() {}

  companion object {
    @JvmField val DEFAULT_MINIMUM_BUTTON_SIZE = java.awt.Dimension(22, 22)

    /** The toolbar [component] is in, if a toolbar component holds it. */
    @JvmStatic
    fun findToolbarBy(component: java.awt.Component?): ActionToolbar? {
      var c = component
      while (c != null) {
        if (c is ActionToolbar) return c
        c = c.parent
      }
      return null
    }
  }
}
