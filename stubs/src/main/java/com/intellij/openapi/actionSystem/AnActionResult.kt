// Stand-in for the IDE platform's result of performing an action (host code, not fetched).
package com.intellij.openapi.actionSystem

class AnActionResult(val isPerformed: Boolean)
