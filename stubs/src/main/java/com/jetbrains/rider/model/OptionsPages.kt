// Stand-in for the protocol model of settings pages (host code, not fetched).
package com.jetbrains.rider.model

import com.jetbrains.rd.ide.model.CodeStyleOptionBase

open class OptionsPageContentBase(val pageId: String)

class CodeStylePageContent(pageId: String, val options: List<CodeStyleOptionBase>) : OptionsPageContentBase(pageId)

/** A value of an enum option with its text. */
data class EnumWithValue(val value: Int, val presentation: String)
