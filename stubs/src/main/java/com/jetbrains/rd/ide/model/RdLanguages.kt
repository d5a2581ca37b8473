// Stand-in for the protocol model's language and file type (host code, not fetched).
package com.jetbrains.rd.ide.model

data class RdLanguage(val id: String)

data class RdFileType(val name: String, val language: RdLanguage?)
