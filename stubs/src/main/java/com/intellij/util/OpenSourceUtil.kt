// Stand-in for the IDE platform's source opener (host code, not fetched): navigates to what a data context names.
package com.intellij.util

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext

object OpenSourceUtil {
  @JvmStatic
  fun openSourcesFrom(context: DataContext, requestFocus: Boolean) =
    CommonDataKeys.NAVIGATABLE_ARRAY.getData(context)?.forEach { it.navigate(requestFocus) }
}
