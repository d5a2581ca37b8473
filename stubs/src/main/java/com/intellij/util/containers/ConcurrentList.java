// Stand-in for the IDE's concurrent list type (host code, not fetched): a list safe to change while others read it.
package com.intellij.util.containers;

import java.util.List;

public interface ConcurrentList<E> extends List<E> {
}
