package com.jetbrains.rider.test.typing

import com.jetbrains.rider.test.annotations.RiderTestTimeout
import com.jetbrains.rider.test.annotations.Solution
import com.jetbrains.rider.test.annotations.TestSettings
import com.jetbrains.rider.test.base.ParameterInfoTestBase
import com.jetbrains.rider.test.enums.BuildTool
import com.jetbrains.rider.test.enums.Mono
import com.jetbrains.rider.test.enums.sdk.SdkVersion
import com.jetbrains.rider.test.framework.testData.IRiderTestDataMarker
import com.jetbrains.rider.test.scriptingApi.callAction
import org.testng.annotations.Test
import java.io.File
import java.util.concurrent.TimeUnit

object RiderTestDataMarker : IRiderTestDataMarker {
  override val testDataFromRoot: File get() = File(System.getProperty("typing.testData")).absoluteFile
}

/** Run by ParameterInfoTest through TestNG (its name keeps surefire from running it on its own). */
@TestSettings(buildTool = BuildTool.AUTODETECT, sdkVersion = SdkVersion.AUTODETECT, mono = Mono.AUTODETECT)
@Solution("Calc", slnName = "Calc.sln")
@RiderTestTimeout(30, TimeUnit.SECONDS)
class ParameterInfoSample : ParameterInfoTestBase() {
  @Test
  fun showsOverloads() {
    dumpParameterInfo("Program.cs") {
      caretModel.moveToOffset(document.text.indexOf("2);"))
      callAction("ParameterInfo")
    }
  }
}
