// Stand-in for the remote-dev platform's protocol language manager (host code, not fetched): maps the
// backend's languages and file types to the frontend's; tests may install their own instance.
package com.jetbrains.rd.lang

import com.intellij.lang.Language
import com.intellij.openapi.fileTypes.FileType
import com.jetbrains.rd.ide.model.RdFileType
import com.jetbrains.rd.ide.model.RdLanguage

interface ProtocolLanguageManager {
  fun toRdLanguage(language: Language): RdLanguage
  fun toIdeaLanguage(rdLanguage: RdLanguage): Language
  fun fromRdFileType(rdFileType: RdFileType): FileType?
  fun toRdFileType(fileType: FileType): RdFileType
  fun isProtocolLanguage(language: Language): Boolean
  fun addAssociation(backendLanguageId: String, frontendLanguageId: String, isCaseInsensitive: Boolean)

  companion object {
    /** The instance used instead of the application's one, when set. */
    @JvmStatic
    @Volatile var customInstance: ProtocolLanguageManager? = null
  }
}
