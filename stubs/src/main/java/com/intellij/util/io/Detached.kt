// Stand-in for the IDE platform's detached computation (host code, not fetched): runs on the given context.
package com.intellij.util.io

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

suspend fun <T> computeDetached(context: CoroutineContext, action: suspend CoroutineScope.() -> T): T = withContext(context, action)
