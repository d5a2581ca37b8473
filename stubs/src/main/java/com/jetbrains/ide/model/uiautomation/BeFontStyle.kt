// Stand-in for the remote-UI host's control model (host code, not fetched): text styles.
package com.jetbrains.ide.model.uiautomation

enum class BeFontStyle { REGULAR, BOLD, ITALIC, MONOSPACE }
