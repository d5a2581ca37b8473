// Stand-in for the IDE platform's line marker renderer (host code, not fetched): what a highlighter draws in
// the editor's gutter.
package com.intellij.openapi.editor.markup

interface LineMarkerRenderer
