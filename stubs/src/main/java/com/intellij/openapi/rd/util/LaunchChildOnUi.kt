// Stand-in for the IDE's child coroutine on the UI thread (host code, not fetched): a child of the scope on the EDT.
package com.intellij.openapi.rd.util

import com.intellij.openapi.application.EDT
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Launches [block] on the EDT, cancelled when this lifetime ends. */
fun com.jetbrains.rd.util.lifetime.Lifetime.launchOnUi(block: suspend CoroutineScope.() -> Unit): Job = coroutineScope.launchChildOnUi(block)

fun CoroutineScope.launchChildOnUi(block: suspend CoroutineScope.() -> Unit): Job = launch(Dispatchers.EDT, block = block)
