/*
 * Resolves a documentation link URL against a target pointer. An internal request result makes the
 * host compute element info for the new target and presentation, and any other result gives null.
 */
package com.jetbrains.rdserver.quickDoc

import com.intellij.codeWithMe.ClientId
import com.intellij.codeWithMe.asContextElement
import com.intellij.model.Pointer
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.platform.backend.documentation.impl.InternalLinkResult
import com.intellij.platform.backend.documentation.impl.handleLink
import com.jetbrains.rd.ide.model.QuickDocElementInfo
import kotlinx.coroutines.withContext

internal class QuickDocSessionFetch(
    private val targetPointer: Pointer<out DocumentationTarget>,
    private val url: String,
    private val host: BackendEditorMouseHoverPopupHost
) {
    suspend fun fetch(): QuickDocElementInfo? {
        // The current ClientId is added to the coroutine context, and the resulting scope is
        // passed to the host.
        return withContext(ClientId.current.asContextElement()) {
            when (val request = handleLink(targetPointer, url)) {
                is InternalLinkResult.Request -> host.computeQuickDocElementInfo(
                    this@withContext,
                    request.request.targetPointer,
                    request.request.presentation
                )
                else -> null
            }
        }
    }
}
