// Stand-in for the IDE platform's settings editors (host code, not fetched): an editor of a settings object
// loads it (reset) and writes it back (apply); a group holds named editors.
package com.intellij.openapi.options

import com.intellij.openapi.Disposable

abstract class SettingsEditor<Settings> : Disposable {
  abstract fun resetEditorFrom(settings: Settings)
  abstract fun applyEditorTo(settings: Settings)
  override fun dispose() {}
}

class SettingsEditorGroup<T> : SettingsEditor<T>() {
  val editors = ArrayList<Pair<String, SettingsEditor<T>>>()
  fun addEditor(name: String, editor: SettingsEditor<T>) { editors += name to editor }
  override fun resetEditorFrom(settings: T) = editors.forEach { it.second.resetEditorFrom(settings) }
  override fun applyEditorTo(settings: T) = editors.forEach { it.second.applyEditorTo(settings) }
}
