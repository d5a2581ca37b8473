// Stand-in for the protocol's project-view drag-and-drop kinds (host code, not fetched).
package com.jetbrains.rd.ide.model

enum class RdDndActionType { Copy, Move }

enum class RdDndOrderType { None, Before, After }

enum class RdDndTargetType { Default }
