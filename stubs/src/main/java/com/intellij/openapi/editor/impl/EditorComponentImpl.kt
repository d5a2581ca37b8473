// Stand-in for the IDE platform's editor component (host code, not fetched): the Swing component an editor
// paints into and takes input through.
package com.intellij.openapi.editor.impl

class EditorComponentImpl(val editor: EditorImpl) : javax.swing.JComponent()
