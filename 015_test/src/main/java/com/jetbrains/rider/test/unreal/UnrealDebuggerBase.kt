/*
 * Base for debugger tests that turns on C++ debugger log tracing and, through the context hook,
 * disables engine plugins and adds the TextureFormatOodle plugin to the uproject on macOS.
 */
package com.jetbrains.rider.test.unreal

import com.intellij.openapi.util.SystemInfo
import com.jetbrains.rd.platform.diagnostics.LogTraceScenario
import com.jetbrains.rider.cpp.logs.RiderCppLogTraceScenarios
import com.jetbrains.rider.test.contexts.UnrealTestContext

abstract class UnrealDebuggerBase : UnrealTestLevelProject() {

    override val traceScenarios: Set<LogTraceScenario> = setOf(
        RiderCppLogTraceScenarios.CppDebugger,
    )

    override fun updateUnrealContext(unrealContext: UnrealTestContext) {
        unrealContext.disableEnginePlugins = true
        if (SystemInfo.isMac)
            unrealContext.pluginsToAddInUproject = listOf("TextureFormatOodle")
    }
}
