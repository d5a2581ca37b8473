// Stand-in for the IDE protocol's project id (host code, not fetched): the number a project is known by on both ends.
package com.jetbrains.rd.ide.model

data class RdProjectId(val value: Int)
