// Stand-in for the remote-UI host's control model (host code, not fetched): scroll bar policies.
package com.jetbrains.ide.model.uiautomation

enum class BeScrollbarPolicy { AS_NEEDED, VERTICAL, HORIZONTAL, NEVER }
