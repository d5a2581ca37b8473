package com.jetbrains.rider.test.framework

import com.intellij.lang.Language
import com.intellij.openapi.fileTypes.FileType
import com.jetbrains.rd.ide.model.RdFileType
import com.jetbrains.rd.ide.model.RdLanguage
import com.jetbrains.rd.lang.ProtocolLanguageManager

/**
 * Version of the [ProtocolLanguageManager] that throws [IllegalStateException] in all methods but [addAssociation]
 * It can be used to ensure that method won't be called due to the project components initialization required
 * by [ProtocolLanguageManager]
 */
object ProtocolLanguageManagerMock : ProtocolLanguageManager {
    /**
     * Reading this getter always throws. Typed Nothing, it satisfies every return type below, so
     * each override fails when called.
     */
    private val no: Nothing
        get() = error("This method should not be called")

    override fun toRdLanguage(language: Language): Nothing = no
    override fun toIdeaLanguage(rdLanguage: RdLanguage): Nothing = no
    override fun fromRdFileType(rdFileType: RdFileType): FileType? = no
    override fun toRdFileType(fileType: FileType): RdFileType = no
    override fun isProtocolLanguage(language: Language): Boolean = no
    /**
     * The only member left as a no-op, so associations can be registered without failing.
     */
    override fun addAssociation(backendLanguageId: String, frontendLanguageId: String, isCaseInsensitive: Boolean) { }
}
