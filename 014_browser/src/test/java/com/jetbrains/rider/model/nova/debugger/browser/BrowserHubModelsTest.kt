package com.jetbrains.rider.model.nova.debugger.browser

import com.jetbrains.rd.generator.nova.EnumDeclaration
import kotlin.test.Test
import kotlin.test.assertEquals

class BrowserHubModelsTest {
  @Test
  fun frontendModelDeclaresBrowserPagesAndWritableCategories() {
    val model = FrontendToBrowserHubModel
    assertEquals(
      listOf("call attachToChrome(RdChromeAttachRequest): RdBrowserInstance", "call startWorkerServer(void): int",
        "property traceCategories: immutableList<string> [write]"),
      model.members.map { it.toString() })
    val browser = model.declarations.single { it.name == "RdBrowserInstance" }
    assertEquals("list availablePages: RdPageInfo", browser.members[1].toString())
  }

  @Test
  fun debuggerWorkerModelDeclaresRuntimeWithStateEnum() {
    val declarations = DebuggerWorkerToBrowserHubModel.declarations
    val runtime = declarations.single { it.name == "RdMonoRuntime" }
    assertEquals("property state: RdMonoRuntimeState", runtime.members[2].toString())
    assertEquals("call sendRuntimeCommand(byte[]): byte[]", runtime.members.last().toString())
    val state = declarations.filterIsInstance<EnumDeclaration>().single()
    assertEquals(listOf("Initializing", "ReadyToAttach", "DebuggerAttached"), state.constants)
  }
}
