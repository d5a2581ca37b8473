// Stand-in for the IDE platform's file type (host code, not fetched): a named type with a default extension.
package com.intellij.openapi.fileTypes

interface FileType {
  val name: String
  val defaultExtension: String
}
