/*
 * Registers backend handlers for two protocol calls on the model taken from the host's session:
 * starting a quick-documentation session and computing a hover tooltip. Each handler finds the
 * remote editor and its PSI file, then runs the host's computation as a non-blocking read action
 * in smart mode with documents committed. That read action expires when the request lifetime ends
 * or the file becomes invalid. The returned task receives the result on the UI thread, or null on
 * error, and each computation's elapsed time goes to the debug log.
 */
package com.jetbrains.rdserver.quickDoc

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.psi.PsiDocumentManager
import com.intellij.util.concurrency.AppExecutorUtil
import com.jetbrains.codeWithMe.model.ReflectiveCalls
import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.ide.model.HoverTooltip
import com.jetbrains.rd.ide.model.QuickDocSession
import com.jetbrains.rd.ide.model.SessionRequest
import com.jetbrains.rd.ide.model.quickDocHostModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.core.getProtocolModel
import com.jetbrains.rdserver.editors.BackendEditorHost
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * Has no state besides the host; setUp must run before any request can reach startSession or
 * calcHover.
 */
internal class HoverPopupHostSetup(private val host: BackendEditorMouseHoverPopupHost) {

    /**
     * Setting a handler replaces any earlier one, so calling setUp again only rebinds the same two
     * calls to this instance.
     */
    fun setUp() {
        val protocolModel = getProtocolModel(host.session)
        val hostModel = protocolModel.quickDocHostModel
        hostModel.startQuickDocSession.set { lifetime, request ->
            return@set startSession(lifetime, request)
        }
        hostModel.calcHoverTooltip.set(null) { lifetime, request ->
            return@set calcHover(lifetime, request)
        }
    }

    /**
     * Returns at once; if the editor or its PSI file cannot be found, the caller gets an already
     * completed task holding null instead of a pending one.
     */
    private fun startSession(lifetime: Lifetime, request: SessionRequest): RdTask<QuickDocSession?> {
        val editorId = request.editorId
        val offset = request.offset

        // Created before the lookups but returned only after the read action is submitted, which
        // later sets it from the UI thread.
        val realTask = com.jetbrains.rd.framework.impl.RdTask<QuickDocSession?>()

        val rdEditor = BackendEditorHost.getInstance(host.session.appSession).tryGetOwnRemoteEditor(editorId)
            ?: return RdTask.fromResult<QuickDocSession?>(null)

        val psiFile = PsiDocumentManager.getInstance(host.project).getPsiFile(rdEditor.document)
            ?: return RdTask.fromResult<QuickDocSession?>(null)

        // A non-blocking read action can be restarted when a write action interrupts it, so this
        // body and its timing may run more than once per request.
        val promise = ReadAction.nonBlocking<QuickDocSession?> {
            val seed = 114486281011143L
            // The difference between the two values from this reflectively resolved call is
            // appended to the debug message below.
            val startTime = invokeLongMethod(9100491205016097464L, seed)
            val sessionInfo: QuickDocSession? = host.getQuickDocSession(rdEditor, editorId, offset)
            val endTime = invokeLongMethod(9100491205016097464L, seed)
            logger.debug(decrypt(-367258140 - -18079, 367258140 - 5587, seed.toInt()) + (endTime - startTime))
            return@nonBlocking sessionInfo
        }
            .withDocumentsCommitted(host.project)
            .expireWith(lifetime.createNestedDisposable())
            .expireWhen { !psiFile.isValid }
            .inSmartMode(host.project)

        // The error callback still completes the task with null, so a failed computation does not
        // leave the client waiting on an unset task.
        promise.finishOnUiThread(ModalityState.defaultModalityState()) { completeSessionTask(realTask, it) }
            .submit(AppExecutorUtil.getAppExecutorService())
            .onError { completeSessionTask(realTask, null) }

        return realTask
    }

    /**
     * Same flow as startSession, except the resolved PSI file is also passed to the host's tooltip
     * computation.
     */
    private fun calcHover(lifetime: Lifetime, request: SessionRequest): RdTask<HoverTooltip?> {
        val task = RdTask<HoverTooltip?>()

        val editorId = request.editorId
        val offset = request.offset

        val rdEditor = BackendEditorHost.getInstance(host.session.appSession).tryGetOwnRemoteEditor(editorId)
            ?: return RdTask.fromResult<HoverTooltip?>(null)

        val psiDocumentManager = PsiDocumentManager.getInstance(host.project)
        val psiFile = psiDocumentManager.getPsiFile(rdEditor.document)
            ?: return RdTask.fromResult<HoverTooltip?>(null)

        val promise = ReadAction.nonBlocking<HoverTooltip?> {
            val seed = 6032955839474L
            val startTime = invokeLongMethod(-7890836599424811379L, seed)
            val hoverTooltip: HoverTooltip? = host.getHoverTooltip(rdEditor, psiFile, offset)
            val endTime = invokeLongMethod(-7890836599424811379L, seed)
            logger.debug(decrypt(-1473226800 - -22757, 1473226800 - 17347, seed.toInt()) + (endTime - startTime))
            return@nonBlocking hoverTooltip
        }
            .withDocumentsCommitted(host.project)
            .expireWith(lifetime.createNestedDisposable())
            .expireWhen { !psiFile.isValid }
            .inSmartMode(host.project)

        promise.finishOnUiThread(ModalityState.defaultModalityState()) { completeTooltipTask(task, it) }
            .submit(AppExecutorUtil.getAppExecutorService())
            .onError { completeTooltipTask(task, null) }

        return task
    }

    /**
     * The success and error paths both complete a session task through this helper.
     */
    private fun completeSessionTask(task: com.jetbrains.rd.framework.impl.RdTask<QuickDocSession?>, value: QuickDocSession?) {
        task.set(value)
    }

    /**
     * The tooltip counterpart of completeSessionTask, used by both paths of calcHover.
     */
    private fun completeTooltipTask(task: com.jetbrains.rd.framework.impl.RdTask<HoverTooltip?>, value: HoverTooltip?) {
        task.set(value)
    }

    private companion object {
        private val CHUNK_KEY = intArrayOf(116, 15, 73, 92, 18, 24, 124)

        private val SHIFT_TABLE = intArrayOf(
            71, 20, 72, 63, 112, 52, 247, 35, 234, 249, 50, 139, 191, 166, 160, 114,
            26, 181, 42, 127, 47, 179, 22, 183, 186, 13, 116, 2, 180, 55, 30, 132,
            227, 109, 67, 126, 5, 39, 113, 207, 203, 79, 216, 184, 226, 224, 170, 27,
            167, 122, 235, 197, 211, 200, 119, 15, 147, 66, 196, 204, 142, 74, 49, 123,
            248, 228, 231, 44, 99, 89, 82, 60, 209, 77, 1, 34, 40, 86, 124, 202,
            96, 246, 120, 158, 172, 105, 171, 46, 159, 157, 245, 41, 225, 243, 84, 188,
            134, 0, 240, 151, 23, 215, 161, 198, 80, 238, 115, 175, 190, 125, 150, 73,
            33, 154, 56, 70, 185, 189, 129, 11, 48, 32, 145, 239, 133, 29, 163, 156,
            45, 237, 253, 91, 187, 64, 206, 103, 143, 51, 165, 137, 148, 255, 229, 57,
            17, 219, 205, 58, 59, 130, 69, 117, 10, 110, 19, 128, 65, 241, 38, 164,
            218, 250, 210, 169, 251, 236, 12, 152, 244, 135, 242, 213, 144, 173, 6, 9,
            43, 192, 131, 78, 37, 254, 97, 21, 153, 8, 98, 68, 93, 232, 106, 94,
            208, 101, 201, 212, 61, 177, 95, 87, 108, 31, 221, 81, 174, 141, 214, 54,
            102, 155, 138, 149, 193, 252, 25, 162, 121, 90, 230, 223, 18, 85, 14, 100,
            83, 146, 199, 182, 24, 92, 220, 104, 76, 53, 194, 88, 176, 4, 222, 75,
            168, 28, 136, 233, 7, 107, 140, 118, 3, 217, 195, 178, 111, 36, 16, 62
        )

        /**
         * Filled once by init; decrypt indexes it by slot.
         */
        private val encodedStrings: Array<String?>
        /**
         * Lazy cache parallel to encodedStrings; a slot stays null until decrypt first asks for
         * it.
         */
        private val decodedStrings: Array<String?>

        // Splits the length-prefixed source into chunks and unmasks each one.
        init {
            val strings = arrayOfNulls<String>(3)
            var count = 0
            val source = ""
            val sourceLength = "".length
            // The first chunk has no length prefix, so its length is fixed at '/'.code, 47; each
            // later length is read from the character after the previous chunk.
            var chunkLength = '/'.code
            // Starts at -1 so the increment at the top of the loop gives 0 for the first chunk and
            // steps past the length character for later ones.
            var index = -1
            while (true) {
                index++
                val chars = source.substring(index, index + chunkLength).toCharArray()
                for (k in chars.indices) {
                    // Each character is XORed with 39 XOR a key entry, and the key repeats every 7
                    // positions.
                    chars[k] = (chars[k].code xor (39 xor CHUNK_KEY[k % 7])).toChar()
                }
                strings[count++] = String(chars).intern()
                index += chunkLength
                if (index < sourceLength) {
                    chunkLength = source[index].code
                } else {
                    break
                }
            }
            encodedStrings = strings
            decodedStrings = arrayOfNulls(3)
        }

        // Decodes and caches one of the masked strings.
        private fun decrypt(selector: Int, mask: Int, seed: Int): String {
            // Only the low 16 bits are kept, and the result must be 0, 1 or 2, since both arrays
            // hold three entries.
            val slot = (selector xor seed xor 0x2345) and 0xffff
            if (decodedStrings[slot] == null) {
                val chars = encodedStrings[slot]!!.toCharArray()
                // The first character's low byte picks a shift from the table, and that shift is
                // subtracted from both start keys.
                val shift = SHIFT_TABLE[chars[0].code and 0xff]
                val keyBits = mask xor seed
                // The low byte of mask XOR seed, minus the shift, is wrapped into 0..255; for
                // example, 10 - 20 = -10 becomes 246.
                var evenKey = (keyBits and 0xff) - shift
                if (evenKey < 0) {
                    evenKey += 256
                }
                // The odd-position key starts from the second byte of mask XOR seed and wraps the
                // same way.
                var oddKey = ((keyBits and 0xffff) ushr 8) - shift
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (k in chars.indices) {
                    if (k % 2 == 0) {
                        chars[k] = (chars[k].code xor evenKey).toChar()
                        // The key is rotated right by 3 within a byte and mixed with the character
                        // just decoded, so each output depends on all earlier same-parity
                        // characters.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[k].code) and 0xff
                    } else {
                        chars[k] = (chars[k].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[k].code) and 0xff
                    }
                }
                // Later calls for the same slot return this interned instance without decoding
                // again.
                decodedStrings[slot] = String(chars).intern()
            }
            return decodedStrings[slot]!!
        }

        // Calls a reflectively resolved static method that yields a Long.
        private fun invokeLongMethod(methodKey: Long, seed: Long): Long {
            // The method is invoked as static with a null receiver, and a result that is not a
            // Long fails the cast.
            val args = ReflectiveCalls.callArguments()
            val method: Method = ReflectiveCalls.lookupMethod(methodKey, seed)
            try {
                return method.invoke(null, *args) as Long
            } catch (e: InvocationTargetException) {
                // The exception is unwrapped so callers see the method's own exception, not the
                // reflection wrapper.
                throw e.targetException
            }
        }
    }

}
