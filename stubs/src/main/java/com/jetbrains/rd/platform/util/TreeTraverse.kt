// Stand-in for the split-mode tree walk helpers (host code, not fetched).
package com.jetbrains.rd.platform.util

object TreeTraverse {
  /** [root] and everything under it, depth first, children given by [children]. */
  fun <T> descendantsDfs(root: T, children: (T) -> Sequence<T>): Sequence<T> = sequence {
    yield(root)
    for (child in children(root)) yieldAll(descendantsDfs(child, children))
  }

  /** [node] and its ancestors up to the root, parents given by [parent]. */
  fun <T : Any> pathToRoot(node: T, parent: (T) -> T?): Sequence<T> = generateSequence(node, parent)
}
