// Stand-in for the IDE platform's text attributes (host code, not fetched): colors and font type of a text range.
package com.intellij.openapi.editor.markup

import java.awt.Color

data class TextAttributes(var foregroundColor: Color? = null, var backgroundColor: Color? = null, var fontType: Int = 0)
