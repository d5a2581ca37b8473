// Stand-in for the IDE platform's list popup step (host code, not fetched): a title and values.
package com.intellij.openapi.ui.popup.util

open class BaseListPopupStep<T>(val title: String?, vararg values: T) {
  val values: List<T> = values.toList()
}
