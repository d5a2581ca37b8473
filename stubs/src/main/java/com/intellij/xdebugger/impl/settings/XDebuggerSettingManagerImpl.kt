// Stand-in for the IDE platform's debugger settings (host code, not fetched): the data view settings.
package com.intellij.xdebugger.impl.settings

class XDebuggerSettingManagerImpl {
  class DataViewSettings {
    @Volatile var showLibraryStackFrames: Boolean = true
  }

  val dataViewSettings = DataViewSettings()

  companion object {
    private val instance = XDebuggerSettingManagerImpl()

    @JvmStatic
    fun getInstanceImpl(): XDebuggerSettingManagerImpl = instance
  }
}
