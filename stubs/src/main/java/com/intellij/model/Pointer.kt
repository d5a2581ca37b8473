// Stand-in for the IDE platform's pointer to a model object (host code, not fetched): gives the object back, or null
// once it is gone.
package com.intellij.model

interface Pointer<T> {
  fun dereference(): T?
}
