/*
 * Extends the base setup for Rider tests. Before startup it sets the platform prefix and, when
 * running from sources or a dev build, requires a built backend directory. On local runs it copies
 * bundled plugin parts into the compiled classes tree. It also turns the additional registry keys
 * setting into JVM system properties, clears the .NET template cache on TeamCity, and points
 * dotCover at its executable when enabled. Startup and shutdown are inherited unchanged, and
 * anything thrown here ends the process through the base class error handling.
 */
package com.jetbrains.rider.test.facades.application

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.idea.AppMode
import com.intellij.openapi.util.SystemInfo
import com.intellij.util.EnvironmentUtil
import com.jetbrains.rider.RiderEnvironment
import com.jetbrains.rider.test.TestDirectories
import com.jetbrains.rider.test.framework.TeamCityHelper
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.framework.TestFrameworkSettings
import com.jetbrains.rider.test.scriptingApi.setRiderPlatformPrefix
import com.jetbrains.rider.test.tooling.testTools

import java.io.File
import java.nio.file.Path
import java.time.Duration
import kotlin.io.path.isDirectory

class RiderApplicationApiFacade(backendShellLoadTimeout: Duration): BaseApplicationApiFacade(backendShellLoadTimeout) {
    override fun doInitEnvironment() {
        super.doInitEnvironment()

        setRiderPlatformPrefix()

        if ((PluginManagerCore.isRunningFromSources() || AppMode.isRunningFromDevBuild())) {
            System.getenv("RESHARPER_HOST_BIN")?.let {
                if (!Path.of(it).isDirectory()) {
                    RiderEnvironment.throwRiderBackendNotCompiled()
                }
            } ?: RiderEnvironment.throwRiderBackendNotCompiled()
        }
        if (!TeamCityHelper.isUnderTeamCity) {
            copyBackendPluginParts()
        }

        // Read some system properties
        readSystemPropertiesFromEnv()

        // Remove dotnet core templates cache
        if (TeamCityHelper.isUnderTeamCity) {
            clearDotNetCoreTemplateCache()
        }

        // Update dotcover for installation
        if (System.getProperty("dotcover.enabled") == "true") {
            System.setProperty("dotcover.exe.path", testTools().diagnostics.dotCover.dotCoverExecutable.absolutePath)
        }
    }

    /**
     * For each directory under out/bundle-plugins whose name is a key in mapping, copies every
     * child except .DS_Store into out/classes/production/<mapped name>, overwriting existing
     * files. Unmapped directories are skipped, and nothing happens unless both roots exist.
     * Example: out/bundle-plugins/rider-godot/lib lands in
     * out/classes/production/intellij.rider.plugins.godot/lib.
     */
    private fun copyBackendPluginParts() {
        val bundlePluginsPath = TestDirectories.homeDirectory.resolve("out").resolve("bundle-plugins")
        val destinationPath = TestDirectories.homeDirectory.resolve("out").resolve("classes").resolve("production")

        if (bundlePluginsPath.exists() && destinationPath.exists()) {
            val bundledPlugins = bundlePluginsPath.listFiles()
            bundledPlugins?.forEach { sourcePluginDirectory ->
                mapping[sourcePluginDirectory.name]?.let { destinationPathPart ->
                    sourcePluginDirectory.listFiles()
                        ?.filter { it.name != ".DS_Store" }
                        ?.forEach { sourcePartPath ->
                            sourcePartPath.copyRecursively(
                                destinationPath.resolve(destinationPathPart).resolve(sourcePartPath.name),
                                overwrite = true
                            )
                        }
                }
            }
        }
    }

    /**
     * Keys are directory names under bundle-plugins and values are output directory names under
     * classes/production; a plugin directory without an entry here is not copied.
     */
    val mapping: Map<String, String> = mapOf(
        "rider-unity" to "intellij.rider.plugins.unity",
        "rider-godot" to "intellij.rider.plugins.godot",
        "rider-godot-community" to "intellij.rider.plugins.godot.community",
        "rider-gdscript" to "intellij.rider.plugins.godot.gdscript"
    )

    /**
     * Entries are separated by ';' and each is split at its first '=' only, so a value may itself
     * contain '='. For example "a=1;b=x=y;c" sets a to "1" and b to "x=y", and logs a warning for
     * c; an empty piece, such as one after a trailing ';', also logs a warning.
     */
    private fun readSystemPropertiesFromEnv() {
        if (TestFrameworkSettings.additionalRegistryKeys.isEmpty()) {
            return
        }
        val settingsDelimiter = ';'
        val keyValueDelimiter = '='

        TestFrameworkSettings.additionalRegistryKeys.split(settingsDelimiter).forEach { keyValueString ->
            if (keyValueString.contains(keyValueDelimiter)) {
                val (key, value) = keyValueString.split(keyValueDelimiter, limit = 2)
                System.setProperty(key, value)
            } else {
                frameworkLogger.warn("RIDER_TESTS_REGISTRY misses value definition for the $keyValueString key")
            }
        }
    }

    /**
     * The home directory comes from USERPROFILE on Windows and from HOME elsewhere, and a missing
     * variable throws NullPointerException through !!. The assert is checked only when JVM
     * assertions are enabled.
     */
    private fun clearDotNetCoreTemplateCache() {
        val homePath = if (SystemInfo.isWindows) EnvironmentUtil.getValue("USERPROFILE")!! else EnvironmentUtil.getValue("HOME")!!
        val templatesCachePath = homePath + File.separatorChar + ".templateengine"
        File(templatesCachePath).deleteRecursively().also {
            assert(it) { "Can't delete core caches" }
        }
    }
}
