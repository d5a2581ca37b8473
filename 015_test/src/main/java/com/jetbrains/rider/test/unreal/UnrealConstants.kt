/*
 * Holds the Unreal Engine versions, project model types, build configurations and platforms that
 * the Unreal tests are parameterized over. The newest version or engine is found by comparing
 * versions with the imported compareTo.
 */
package com.jetbrains.rider.test.unreal

import com.intellij.openapi.util.SystemInfo
import com.jetbrains.rd.ide.model.UnrealEngine
import com.jetbrains.rd.ide.model.UnrealVersion
import com.jetbrains.rider.test.contexts.UnrealTestContext
import com.jetbrains.rider.test.scriptingApi.compareTo

object UnrealConstants {
    val unrealPreviousMajor = UnrealVersion(4, 27, 2)

    val unrealPrevious = UnrealVersion(5, 5, 4)

    val unrealLatest = UnrealVersion(5, 6, 1)

    /**
     * Computed once on first access; on macOS the 4.27.2 entry is left out, so Mac runs cover two
     * versions and other systems three.
     */
    val testingVersions: Array<UnrealVersion> by lazy {
        when {
            SystemInfo.isMac ->
                arrayOf(unrealPrevious, unrealLatest)

            else ->
                arrayOf(unrealPreviousMajor, unrealPrevious, unrealLatest)
        }
    }

    val projectModelTypes = arrayOf(
        UnrealTestContext.UnrealProjectModelType.Sln,
        UnrealTestContext.UnrealProjectModelType.Uproject)

    /**
     * Re-evaluated on every read; the !! can only throw on an empty array, and both branches of
     * testingVersions are non-empty.
     */
    val lastTestingEngineVersion: UnrealVersion
        get() = testingVersions.maxWithOrNull { a, b -> a.compareTo(b) }!!

    /**
     * The same max search over the testing engines, comparing only their versions; !! throws
     * NullPointerException if that list is empty.
     */
    val lastTestingEngine: UnrealEngine
        get() = UnrealTestingEngineList.testingEngines.maxWithOrNull { a, b -> a.version.compareTo(b.version) }!!

    enum class UnrealConfigurations(val fullName: String) {
        DebugGameEditor("DebugGame Editor"),
        DevelopmentEditor("Development Editor"),
        DebugGameGame("DebugGame Game")
    }

    enum class UnrealPlatform(val fullName: String) {
        Win64("Win64"),
        Mac("Mac"),
        Linux("Linux"),
        Playstation("PS");

        companion object {
            /**
             * Playstation is never returned here, and an OS other than Windows, macOS or Linux
             * throws.
             */
            fun getCurrentPlatform(): UnrealPlatform {
                return when {
                    SystemInfo.isWindows -> Win64
                    SystemInfo.isMac -> Mac
                    SystemInfo.isLinux -> Linux
                    else -> throw UnsupportedOperationException("Unknown system")
                }
            }
        }
    }

}
