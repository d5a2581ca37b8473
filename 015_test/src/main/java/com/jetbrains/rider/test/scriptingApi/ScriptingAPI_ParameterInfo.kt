/*
 * Test helpers for parameter-info popups: `waitForParameterInfo` runs a caller's action and waits
 * until a popup model appears, and `printParameterInfo` writes that model out as text. The wait
 * works through a temporary listener. The listener is registered before the action runs and is
 * removed in a finally block. Messages are then pumped until the latest model passes `checkModel`,
 * and that model is returned.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.codeInsight.hint.ParameterInfoControllerBase
import com.intellij.codeInsight.hint.ParameterInfoListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.rdclient.util.idea.waitAndPump
import com.jetbrains.rider.test.framework.frameworkLogger
import java.io.PrintStream
import java.time.Duration

fun waitForParameterInfo(
    checkModel: (ParameterInfoControllerBase.Model) -> Boolean = { true },
    timeout: Duration = Duration.ofSeconds(5),
    block: () -> Unit
): ParameterInfoControllerBase.Model {
    // Holds only the most recent model. `hintHidden` clears it, so a popup that is shown and then
    // hidden does not satisfy the wait.
    val parameterInfoListener = object : ParameterInfoListener {
        var model: ParameterInfoControllerBase.Model? = null

        override fun hintHidden(project: Project) {
            model = null
        }

        override fun hintUpdated(result: ParameterInfoControllerBase.Model) {
            model = result
        }

        fun isParameterInfoShown(): Boolean {
            // True only when a model is present and `checkModel` accepts it. The default predicate
            // accepts any model.
            return model?.takeIf(checkModel) != null
        }
    }

    val disposable = Disposer.newDisposable()
    try {
        // Registering before `block()` runs means updates caused by the action itself are not
        // missed.
        ParameterInfoListener.EP_NAME.getPoint().registerExtension(parameterInfoListener, disposable)
        block()

        frameworkLogger.info("Waiting for parameter info")
        waitAndPump(timeout, parameterInfoListener::isParameterInfoShown) { "Parameter info isn't shown" }
        frameworkLogger.info("Parameter info shown")

    } finally {
        // Disposing the disposable unregisters the listener even if `block` or the wait throws.
        Disposer.dispose(disposable)
    }

    // Returns the last model seen, which passed `checkModel` when the wait ended.
    return parameterInfoListener.model!!
}

fun printParameterInfo(model: ParameterInfoControllerBase.Model, printStream: PrintStream) {
    val currentArg = model.current
    model.signatures.forEachIndexed { i, s ->
        var signatureText: String? = null
        var deprecated = false
        var disabled = false
        // Signature types other than these two leave the text null and both flags false.
        when (s) {
            is ParameterInfoControllerBase.SignatureItem -> {
                deprecated = s.deprecated
                disabled = s.disabled
                signatureText = s.text
            }
            is ParameterInfoControllerBase.RawSignatureItem -> {
                // Raw items carry their flags as HTML markers, found case-insensitively. The tags
                // are then stripped from the printed text.
                deprecated = s.htmlText.contains("<deprecated/>", true)
                disabled = s.htmlText.contains("<disabled/>", true)
                signatureText = StringUtil.removeHtmlTags(s.htmlText)
            }
        }
        // For example, a deprecated first overload prints as "(0) foo(int a)<deprecated/>".
        printStream.print("($i) $signatureText")
        if (deprecated) {
            printStream.print("<deprecated/>")
        }
        if (disabled) {
            printStream.print("<disabled/>")
        }
        printStream.println()
    }
    val highlightedSignature = model.highlightedSignature
    // A value of -1 means no overload is highlighted.
    if (highlightedSignature != -1) {
        printStream.println("highlightedSignature: $highlightedSignature")
    } else {
        printStream.println("there is no highlighted signature")
    }
    printStream.println("currentArgumentIdx: $currentArg")
    printStream.println("range: ${model.range}")
    val file =
        FileDocumentManager.getInstance().getFile(model.editor.document)!!
    val filename = file.name
    printStream.println("file: $filename")
}
