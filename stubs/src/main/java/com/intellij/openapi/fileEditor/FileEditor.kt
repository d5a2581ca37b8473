// Stand-in for the IDE platform's file editor (host code, not fetched): what an editor tab shows.
package com.intellij.openapi.fileEditor

interface FileEditor
