// Stand-in for the product frontend's settings dialog model host (host code, not fetched): per project,
// an options dialog with layers and pages that the backend fills in.
package com.jetbrains.rider.settings

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rider.model.OptionsPageContentBase
import java.util.concurrent.ConcurrentHashMap

class SettingsViewModelHost(val project: Project) {
  class OptionsDialog {
    val settingsLayerCollection = OptProperty<List<String>>()
    val pages = ConcurrentHashMap<String, OptionsPageContentBase>()
  }

  class SettingsViewModel {
    val optionsDialog = OptProperty<OptionsDialog>()
  }

  val settingsViewModel = SettingsViewModel()
  val savedLayers = mutableListOf<String>()

  val isDialogOpen: Boolean get() = settingsViewModel.optionsDialog.valueOrNull != null

  fun open(): OptionsDialog = settingsViewModel.optionsDialog.valueOrNull ?: OptionsDialog().also { settingsViewModel.optionsDialog.set(it) }

  fun saveTo(layerName: String) { savedLayers += layerName }

  /** Gives the page to [handler] once the dialog has it. */
  fun requestPage(pageId: String, handler: (OptionsPageContentBase) -> Unit) {
    open().pages[pageId]?.let(handler)
  }

  fun cancel() {
    closed = true
  }

  @Volatile var closed: Boolean = false
    private set

  companion object {
    @JvmStatic
    fun getOrCreate(project: Project): SettingsViewModelHost = project.getService(SettingsViewModelHost::class.java)
  }
}
