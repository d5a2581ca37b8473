package com.jetbrains.rdserver

import com.intellij.ui.SimpleTextAttributes
import com.jetbrains.ide.model.uiautomation.BeRichText

/** This text as rich text of one part with [attributes]. */
fun String.toRichText(attributes: SimpleTextAttributes = SimpleTextAttributes.REGULAR_ATTRIBUTES): BeRichText = BeRichText(listOf(this to attributes))

/** This text as rich attributed text (plain attributes) for the protocol's menus. */
fun String.toRichAttributedText(): BeRichText = toRichText()
