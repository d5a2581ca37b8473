// Stand-in for the IDE platform's editor gutter (host code, not fetched): the component left of an editor's text.
package com.intellij.openapi.editor.ex

import com.intellij.openapi.editor.Editor
import javax.swing.JComponent

open class EditorGutterComponentEx(val editor: Editor) : JComponent()
