// Stand-in for the IDE test framework's bounded runBlocking (host code, not fetched).
package com.intellij.testFramework.common

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlin.time.Duration

fun <T> timeoutRunBlocking(timeout: Duration, action: suspend CoroutineScope.() -> T): T = runBlocking { withTimeout(timeout) { action() } }
