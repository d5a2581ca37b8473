// Stand-in for the IDE platform's dumb-aware marker (host code, not fetched): work that may run while indexing.
package com.intellij.openapi.project

interface DumbAware

/** An action that may run while indexes are being built. */
abstract class DumbAwareAction(text: String? = null) : com.intellij.openapi.actionSystem.AnAction(text), DumbAware
