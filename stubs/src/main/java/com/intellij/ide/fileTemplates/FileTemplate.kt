// Stand-in for the IDE platform's file template (host code, not fetched): a named text template of a file kind.
package com.intellij.ide.fileTemplates

interface FileTemplate {
  val name: String
  val extension: String
  val text: String
}
