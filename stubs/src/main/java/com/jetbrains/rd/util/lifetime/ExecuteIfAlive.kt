// Stand-in for the reactive framework's lifetime helper (host code, not fetched): runs the action only while
// the lifetime lives.
package com.jetbrains.rd.util.lifetime

inline fun <T> Lifetime.executeIfAlive(action: () -> T): T? = if (isAlive) action() else null
