// Stand-in for the remote-UI host's control model (host code, not fetched): how a grid cell is sized.
package com.jetbrains.ide.model.uiautomation

enum class BeSizingType { Fit, Fill }
