// Stand-in for the IDE platform's line separator enum (host code).
package com.intellij.util

enum class LineSeparator(val separatorString: String) { LF("\n"), CRLF("\r\n"), CR("\r") }
