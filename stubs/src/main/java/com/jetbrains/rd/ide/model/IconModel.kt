// Stand-in for the protocol's icon description (host code, not fetched): the icon's resource path.
package com.jetbrains.rd.ide.model

data class IconModel(val path: String)
