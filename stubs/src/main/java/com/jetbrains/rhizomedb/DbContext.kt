// Stand-in for the entity database's context (host code, not fetched): the database bound for this process.
package com.jetbrains.rhizomedb

import fleet.kernel.DB

object DbContext {
  @Volatile var bound: DB? = null

  fun isBound(): Boolean = bound != null
}
