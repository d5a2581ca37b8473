// Stand-in for the IDE platform's completion auto-popup handler (host code, not fetched): its test flag.
package com.intellij.codeInsight.editorActions

import com.intellij.openapi.util.Key

object CompletionAutoPopupHandler {
  @JvmField
  val ourTestingAutopopup: Key<Boolean> = Key("TestingAutopopup")
}
