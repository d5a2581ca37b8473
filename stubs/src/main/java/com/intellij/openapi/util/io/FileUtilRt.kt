// Stand-in for the IDE platform's runtime file utilities (host code, not fetched).
package com.intellij.openapi.util.io

import java.io.File
import java.nio.charset.Charset

object FileUtilRt {
  /** The text of [file]; with [convertLineSeparators] CRLF and CR become "\n". */
  @JvmStatic
  fun loadFile(file: File, encoding: String?, convertLineSeparators: Boolean): String {
    val text = file.readText(if (encoding != null) Charset.forName(encoding) else Charsets.UTF_8)
    return if (convertLineSeparators) text.replace("\r\n", "\n").replace('\r', '\n') else text
  }
}
