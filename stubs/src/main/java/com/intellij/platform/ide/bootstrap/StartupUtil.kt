// Stand-in for the IDE platform's startup state (host code, not fetched): completed by the host when its first
// start is known (true on the first start of an installation); unset while no host started.
package com.intellij.platform.ide.bootstrap

import kotlinx.coroutines.CompletableDeferred

object StartupUtil {
  @JvmField @Volatile var isInitialStart: CompletableDeferred<Boolean>? = null
}
