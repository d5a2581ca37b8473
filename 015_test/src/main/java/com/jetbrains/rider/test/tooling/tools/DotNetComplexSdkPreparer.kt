/*
 * Builds one .NET SDK folder in the persistent cache by merging the main SDK with any additional
 * SDKs, then installs the main SDK's workloads into it. prepare derives a folder name from the
 * versions, workloads, OS and binary version, and reuses that folder when it carries a valid
 * stamp. Otherwise it copies the main SDK root, overlays each additional SDK without overwriting,
 * makes dotnet executable and installs each workload through the rollback-file command. The stamp
 * is written only as the last step, after every workload has installed.
 */
package com.jetbrains.rider.test.tooling.tools

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.SystemInfo
import com.jetbrains.rdclient.util.idea.toIOFile
import com.jetbrains.rider.test.enums.sdk.SdkWorkload
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.framework.getPersistentCacheFolder
import com.jetbrains.rider.test.framework.hasValidStamp
import com.jetbrains.rider.test.framework.writeStamp
import com.jetbrains.rider.test.framework.TestToolsDownloadHelperState
import com.jetbrains.rider.test.scriptingApi.tryTerminateThenKill
import com.jetbrains.rider.test.settings.SdkVersionInstance
import com.jetbrains.rider.test.tooling.testTools
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.io.FileAlreadyExistsException
import kotlin.io.OnErrorAction
import kotlin.io.copyRecursively
import kotlin.io.deleteRecursively
import kotlin.io.resolve
import kotlin.io.writeText

/**
 * Prepares the main sdk version well known as <see cref="SdkVersionInstance"/> and merges
 * additionalSdkVersions in the final SDK package.
 */
class DotNetComplexSdkPreparer(val mainSdkVersion: SdkVersionInstance, val additionalSdkVersions: List<SdkVersionInstance> = listOf()) : TestToolPreparer<DotNetSdkTestTool>() {
    /**
     * Workloads are sorted by name and additional SDKs by major version, so this label does not
     * depend on declaration order.
     */
    override val name: String
        get() {
            val sb = StringBuilder()
            sb.append("DotNet Sdk $mainSdkVersion with workloads:")
            mainSdkVersion.workloads.sortedBy { it.name }.forEach {
                sb.append(" ${it.name.lowercase()}")
            }
            sb.append("; additional SDK versions:")
            additionalSdkVersions.sortedBy { it.version.majorVersion }.forEach {
                sb.append(" ${it.version.majorVersion}")
            }
            return sb.toString()
        }

    override fun canPrepare(): Boolean = true
    override fun prepare(): DotNetSdkTestTool {
        @Suppress("DEPRECATION")
        val mainSdk = testTools().build.dotNetSdk.get(mainSdkVersion)
        val sb = StringBuilder()
        // Unlike name, this folder key keeps declaration order, so the same SDKs or workloads
        // listed in a different order map to a different folder.
        sb.append("dotnet-sdks-${mainSdk.sdk.version.fullVersion}")
        mainSdkVersion.workloads.forEach {
            sb.append("-${it.name.lowercase()}")
            // The workload version is resolved against the main SDK version, so a changed workload
            // version produces a new cache folder.
            val workloadVersion = it.getWorkloadVersion(mainSdkVersion.version)
            sb.append("-${workloadVersion.workloadVersion}")
        }
        additionalSdkVersions.forEach {
            sb.append("-${testTools().build.dotNetSdk.get(it).sdk.version.fullVersion}")
        }
        // An unrecognized OS throws here, before any file is copied or deleted.
        val os: String = when {
            SystemInfo.isWindows -> "-win"
            SystemInfo.isMac -> "-osx"
            SystemInfo.isLinux -> "-linux"
            else -> throw Exception("Unknown OS")
        }
        sb.append(os)
        // When no binary version value is set, the SDK's default binary string is used instead.
        val sdkBinaryVersionString = mainSdk.sdk.binaryVersion.value ?: mainSdk.sdk.getDefaultBinaryStringVersion()
        sb.append("-${sdkBinaryVersionString}")

        val dotnetFolder = sb.toString()

        // Produces a path like
        // <cache>/TestTools/dotnet-sdks-<full>-<workload>-<workloadVersion>-<additionalFull>-linux-<binary>.
        val installationDir = getPersistentCacheFolder().resolve("TestTools").resolve(dotnetFolder)
        if (installationDir.exists()) {
            // A stamped folder is returned as is, with no copying and no workload install.
            if (hasValidStamp(installationDir)) {
                return DotNetSdkTestTool(installationDir, mainSdk.sdk)
            }

            frameworkLogger.warn("$installationDir SDKs installation folder has invalid timestamp and will be prepared again")
            installationDir.deleteRecursively()
        }

        // start with the main SDK folder
        mainSdk.root.copyRecursively(installationDir)

        // add the additional SDK files
        // skip files that already exist
        additionalSdkVersions.forEach {sdkVersion ->
            @Suppress("DEPRECATION")
            val sdk = testTools().build.dotNetSdk.get(sdkVersion)
            // overwrite is false and FileAlreadyExistsException is skipped, so on any shared path
            // the main SDK's file, copied first, is kept. Any other copy error stops the copy.
            sdk.root.copyRecursively(installationDir, false) { _, e ->
                if (e is FileAlreadyExistsException) {
                    OnErrorAction.SKIP
                } else {
                    OnErrorAction.TERMINATE
                }
            }
            frameworkLogger.info("Copy SDK '${sdk.sdkVersionFolder}' to '$installationDir'")
        }

        val complexSdk = DotNetSdkTestTool(installationDir, mainSdk.sdk)
        // The executable bit is set for all users, not only the owner, since ownerOnly is false.
        complexSdk.dotnetExecutable.setExecutable(true, false)
        mainSdkVersion.workloads.forEach { workload ->
            // is designed to be executed with retries in case of installation failure
            TestToolsDownloadHelperState.runTestSetupActivityWithRetries("dotnet SDK with installed workloads") {
                // Each workload gets its own retry block, so a failure repeats only that
                // workload's install. The canonical path resolves links before the path is handed
                // to the process.
                installSdkWorkload(complexSdk.dotnetExecutable.canonicalPath, workload)
            }
        }

        writeStamp(complexSdk.root)

        return complexSdk
    }

    /**
     * Produces a command such as [dotnet, workload, install, <components...>,
     * --from-rollback-file, <dir>/rollback.txt].
     */
    private fun getSdkWorkloadInstallationCmd(dotnetExePath: String, workload: SdkWorkload): List<String> {
        val rollbackFile = generateRollbackFile(dotnetExePath, workload)

        return buildList {
            add(dotnetExePath)
            add("workload")
            add("install")
            addAll(workload.workloadComponents)
            addAll(listOf("--from-rollback-file", rollbackFile.absolutePath))
        }
    }

    /**
     * the format of the rollback file:
     * { "wasm-tools": "9.0.0-rc.1.24452.3/9.0.100" }
     */
    private fun generateRollbackFile(dotnetExePath: String, workload: SdkWorkload): File {
        // rollback.txt sits beside the dotnet executable and is rewritten for every workload, so
        // each install reads only its own entry.
        val dotnetParent = dotnetExePath.toIOFile().parentFile
        val rollbackFile = dotnetParent.resolve("rollback.txt")
        val workloadVersion = workload.getWorkloadVersion(mainSdkVersion.version)
        rollbackFile.writeText("{ \"${workload.id}\": \"${workloadVersion.workloadVersion}/${workloadVersion.manifestVersion}\" }")
        return rollbackFile
    }

    private fun installSdkWorkload(dotnetExePath: String, workload: SdkWorkload, installationTimeoutMinutes: Long = 10) {
        val workloadInstallCmd = getSdkWorkloadInstallationCmd(dotnetExePath, workload)
        // Stderr is merged into stdout, and both go to this JVM's console instead of being
        // captured.
        val installProcess = ProcessBuilder(workloadInstallCmd).redirectErrorStream(true).inheritIO().start()
        try {
            // If waitFor times out it returns false, and the short-circuit skips exitValue, which
            // would throw on a live process. Both a timeout and a non-zero exit throw, which lets
            // the caller's retry run.
            if (!installProcess.waitFor(installationTimeoutMinutes, TimeUnit.MINUTES) || installProcess.exitValue() != 0) {
                // something went wrong, let's rethrow an exception to retry the installation
                throw IllegalStateException("Workload installation command has failed, see relevant error in the logs")
            }
            frameworkLogger.info("Following workloads were successfully installed: ${workload.workloadComponents.joinToString(", ")}")
        }
        finally {
            // A process still running after a timeout or exception is stopped only when an
            // IntelliJ Application instance exists.
            if (installProcess.isAlive && ApplicationManager.getApplication() != null)
                installProcess.tryTerminateThenKill()
        }
    }
}
