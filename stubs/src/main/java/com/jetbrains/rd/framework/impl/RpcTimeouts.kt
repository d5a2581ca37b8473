// Stand-in for the reactive framework's call timeouts (host code, not fetched).
package com.jetbrains.rd.framework.impl

class RpcTimeouts(val warnAwaitTimeMs: Long, val errorAwaitTimeMs: Long)
