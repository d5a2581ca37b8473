package com.jetbrains.thinclient.pluginsSync

import com.intellij.ide.plugins.InstalledPluginsState
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.rd.util.ProgressCoroutineScope
import com.jetbrains.codeWithMe.model.PluginSyncModel
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PluginsSyncHandlersTest {
  @Test
  fun aPluginCountsAsInstalledWhenLoadedAndNotCheckedYetOrInstalledInThisRun() = runBlocking {
    System.setProperty("idea.loaded.plugins", "org.loaded,org.checked")
    val check = IsPluginInstalledOnClientHandler()
    ThinClientLanguagePluginsSyncManager.alreadyCheckedPlugins += PluginId("org.checked")
    assertTrue(check(Lifetime.Eternal, "org.loaded"))
    assertFalse(check(Lifetime.Eternal, "org.checked"))
    assertFalse(check(Lifetime.Eternal, "org.new"))
    InstalledPluginsState.getInstance().onPluginInstall(PluginId("org.new"))
    assertTrue(check(Lifetime.Eternal, "org.new"))
  }

  @Test
  fun installAndUninstallAskTheBackendAndTellItsAnswer() = runBlocking {
    val model = PluginSyncModel()
    val manager = ThinClientLanguagePluginsSyncManager(model)
    val scope = ProgressCoroutineScope(this, EmptyProgressIndicator())
    assertTrue(SuccessfullyInstalledHandler(manager, PluginId("org.lang"))(scope))
    assertEquals(setOf("org.lang"), model.backendPlugins)
    assertTrue(SuccessfullyUninstalledHandler(manager, PluginId("org.lang"))(scope))
    assertFalse(SuccessfullyUninstalledHandler(manager, PluginId("org.lang"))(scope))
  }
}
