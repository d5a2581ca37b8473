// Stand-in for the IDE platform's `edtWriteAction` (host code, not fetched): runs the action on the EDT (the stand-in
// host has no write lock).
package com.intellij.openapi.application

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun <T> edtWriteAction(action: () -> T): T = withContext(Dispatchers.EDT) { action() }
