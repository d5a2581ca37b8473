/*
 * Prepares a JDK for tests: prepare picks an archive name from the OS and CPU, downloads and
 * extracts it into a persistent cache, then flattens the extracted layout so the cache root holds
 * the JDK directly, and wraps that root in JdkTestTool. canPrepare always returns true, so an
 * unsupported OS only surfaces as an exception from prepare.
 */
package com.jetbrains.rider.test.tooling.tools

import com.intellij.openapi.util.SystemInfo
import com.intellij.util.system.CpuArch
import com.jetbrains.rider.test.framework.combine
import com.jetbrains.rider.test.framework.downloadAndExtractTestToolArchiveArtifactIntoPersistentCache
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.scriptingApi.div
import java.io.File

class JdkTestToolPreparer(
    private val jdkPackageVersion: String
): TestToolPreparer<JdkTestTool>() {
    override val name: String get() = "JDK"

    private val unixJdkPostfix: String get() {
        // Every non-ARM64 CPU maps to x64; an ARM64 Mac, for example, yields aarch64_bin.tar.gz.
        val cpuPostfix = if (CpuArch.isArm64()) "aarch64" else "x64"
        return "${cpuPostfix}_bin.tar.gz"
    }


    /**
     * Moves the contents of the extracted JDK (on macOS taken from `Contents/Home`)
     * directly into [jdkPackageFile] and marks the main binaries as executable.
     */
    private fun prepareJavaBinDirectory(jdkPackageFile: File) {
        // SystemInfo.isUnix covers macOS as well as Linux, so both expect a `.jdk` suffix on the
        // extracted folder, while Windows uses the plain version name.
        val jdkSubDir = if (SystemInfo.isUnix) "jdk-${jdkPackageVersion}.jdk" else "jdk-${jdkPackageVersion}"
        val versionRootDir =  jdkPackageFile.combine(jdkSubDir)
        val dirToMove : File = if (SystemInfo.isMac) {
            versionRootDir.combine("Contents").combine("Home")
        } else {
            // Off macOS the source is the version folder itself. Any child that already exists
            // at its target is skipped through the catch below.
            versionRootDir
        }
        // After a first run has deleted the version folder, this branch is skipped, but the
        // binaries below are still marked executable.
        if (dirToMove.exists()) {
            dirToMove.listFiles()?.forEach {
                try {
                    it.copyRecursively(jdkPackageFile.combine(it.name))
                }
                catch (e: FileAlreadyExistsException) {
                    frameworkLogger.info("JDK file ${it.name} already exists, skipping")
                }
            }
            // Deleting the version folder rather than dirToMove also removes the macOS wrapper
            // around Contents/Home.
            versionRootDir.deleteRecursively()
        }
        listOf("java", "javac", "jar", "keytool").forEach {
            (jdkPackageFile / "bin" / it).setExecutable(true)
        }
    }



    override fun canPrepare(): Boolean {
        return true
    }

    override fun prepare(): JdkTestTool {
        val jdkArtifactName =  when {
            // Windows uses the x64 zip whatever the CPU; with version 17 on Linux x64, the Linux
            // branch gives openjdk-17_linux-x64_bin.tar.gz.
            SystemInfo.isWindows -> "openjdk-${jdkPackageVersion}_windows-x64_bin.zip"
            SystemInfo.isMac -> "openjdk-${jdkPackageVersion}_macos-${unixJdkPostfix}"
            SystemInfo.isLinux -> "openjdk-${jdkPackageVersion}_linux-${unixJdkPostfix}"
            else -> throw Exception("Unable to set up JDK, unknown OS/Arch combination.")
        }
        val root = downloadAndExtractTestToolArchiveArtifactIntoPersistentCache(
            "https://packages.jetbrains.team/files/p/net/test-data/$jdkArtifactName")
        // Runs before JdkTestTool is built so that the root it receives holds bin directly beneath
        // it.
        prepareJavaBinDirectory(root)
        return JdkTestTool(root)
    }
}
