package com.jetbrains.rider.test.markup

import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.rd.ide.model.BackendDaemonStateEnum
import com.jetbrains.rdclient.daemon.components.FrontendMarkupHost
import com.jetbrains.rider.test.annotations.RiderTestTimeout
import com.jetbrains.rider.test.annotations.Solution
import com.jetbrains.rider.test.annotations.TestSettings
import com.jetbrains.rider.test.base.markup.RiderAsyncTooltipTest
import com.jetbrains.rider.test.enums.BuildTool
import com.jetbrains.rider.test.enums.Mono
import com.jetbrains.rider.test.enums.sdk.SdkVersion
import com.jetbrains.rider.test.framework.testData.IRiderTestDataMarker
import org.testng.annotations.Test
import java.io.File
import java.util.concurrent.TimeUnit

object RiderTestDataMarker : IRiderTestDataMarker {
  override val testDataFromRoot: File get() = File(System.getProperty("markup.testData")).absoluteFile
}

/** Run by MarkupTest through TestNG (its name keeps surefire from running it on its own). */
@TestSettings(buildTool = BuildTool.AUTODETECT, sdkVersion = SdkVersion.AUTODETECT, mono = Mono.AUTODETECT)
@Solution("Small", slnName = "Small.sln")
@RiderTestTimeout(30, TimeUnit.SECONDS)
class TooltipSample : RiderAsyncTooltipTest() {
  @Test
  fun showsTooltips() {
    // the backend's part: it highlights Program.cs (an unused class, and the identifier) and its daemon is done
    val file = LocalFileSystem.getInstance().findFileByIoFile(activeSolutionDirectory.resolve("Program.cs"))!!
    val adapter = FrontendMarkupHost.getInstance(project).bind(EditorFactory.getInstance().getDocument(file)).markupAdapter
    adapter.allHighlighters += RangeHighlighter(6, 13, "CSharpWarning", HighlightInfo("unused") { "Class 'Program' is never used" })
    adapter.allHighlighters += RangeHighlighter(6, 13, "CSharpIdentifier", HighlightInfo(null) { "identifier" })
    adapter.daemonModel.state.set(BackendDaemonStateEnum.UP_TO_DATE)
    doTest("CSharpWarning")
  }
}
