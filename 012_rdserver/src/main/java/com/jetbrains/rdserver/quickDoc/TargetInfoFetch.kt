/*
 * Computes element info for one documentation target by handing its pointer, freshly computed
 * presentation and the caller's scope to the host.
 */
package com.jetbrains.rdserver.quickDoc

import com.intellij.model.Pointer
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.jetbrains.rd.ide.model.QuickDocElementInfo
import kotlinx.coroutines.CoroutineScope

internal class TargetInfoFetch(
    private val host: BackendEditorMouseHoverPopupHost,
    private val targetPointer: Pointer<out DocumentationTarget>,
    private val target: DocumentationTarget
) {
    suspend fun fetch(scope: CoroutineScope): QuickDocElementInfo? {
        return host.computeQuickDocElementInfo(scope, targetPointer, target.computePresentation())
    }
}
