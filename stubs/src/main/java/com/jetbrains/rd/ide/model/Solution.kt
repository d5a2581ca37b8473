// Stand-in for the IDE protocol model's solution (host code, not fetched): whether the project is loaded on the host.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.util.reactive.Property

class Solution {
  val isLoaded = Property(false)
}
