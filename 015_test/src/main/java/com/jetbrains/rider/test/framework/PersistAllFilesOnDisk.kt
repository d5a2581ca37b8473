package com.jetbrains.rider.test.framework

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.util.application

/** Writes every document changed in the IDE (by typing, refactorings) to its file, as the IDE's save-all does. */
fun persistAllFilesOnDisk() {
  application.runWriteAction { FileDocumentManager.getInstance().saveAllDocuments() }
}
