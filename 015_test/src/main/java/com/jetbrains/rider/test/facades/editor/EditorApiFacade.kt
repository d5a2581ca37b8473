package com.jetbrains.rider.test.facades.editor

import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.vfs.VirtualFile
import java.io.File

interface EditorApiFacade {
    /**
     * 1. Opens the editor.
     * 2. Executes block of code.
     * 3. Dumps the result.
     *
     * @param file opened file
     */
    fun dumpOpenedEditor(file: VirtualFile,
                         sourceFile: File? = null,
                         block: (EditorImpl) -> Unit): EditorImpl


    /**
     * 1. Opens the editor.
     * 2. Executes block of code.
     * 3. Closes and disposes editor.
     *
     * @param file opened file
     */
    fun withOpenedEditor(file: VirtualFile,
                         sourceFile: File? = null,
                         checkTextControlInternalState: Boolean = true,
                         block: (EditorImpl) -> Unit): EditorImpl

    /**
     * This overload drops sourceFile, so the flag can be passed positionally right after file; in
     * the other overload that slot takes a File?.
     */
    fun withOpenedEditor(file: VirtualFile,
                         checkTextControlInternalState: Boolean = true,
                         block: (EditorImpl) -> Unit): EditorImpl

    /**
     * Takes an editor the caller already holds and returns nothing, unlike the withOpenedEditor
     * overloads.
     */
    fun withFacade(editor: EditorImpl,
                   action: (EditorFacade) -> Unit)
}
