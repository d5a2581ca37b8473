// Stand-in for the IDE platform's action UI kinds (host code, not fetched).
package com.intellij.openapi.actionSystem

enum class ActionUiKind { NONE, TOOLBAR, POPUP, MAIN_MENU }
