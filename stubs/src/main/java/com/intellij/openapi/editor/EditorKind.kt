// Stand-in for the IDE platform's editor kinds (host code, not fetched).
package com.intellij.openapi.editor

enum class EditorKind { UNTYPED, CONSOLE, PREVIEW, DIFF, MAIN_EDITOR }
