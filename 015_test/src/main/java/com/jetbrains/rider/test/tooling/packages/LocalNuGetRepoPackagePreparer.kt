/*
 * Prepares a local NuGet repository for tests by hashing the package list file and downloading its
 * packages into a folder named after that hash. The same list content always gives the same folder
 * name, while any changed list gives a new one. The given list-file function is called only when
 * prepare runs.
 */
package com.jetbrains.rider.test.tooling.packages

import com.jetbrains.rider.test.framework.NuGetFallbackDirSetupHelper
import com.jetbrains.rider.test.tooling.tools.TestToolPreparer
import java.io.File
import java.security.MessageDigest

class LocalNuGetRepoPackagePreparer(
    private val getNugetListFile: () -> String,
    private val localNuGetRepoName: String) : TestToolPreparer<LocalNuGetRepoPackage>() {

    override val name: String get() {
        return "Local NuGet Repo"
    }

    override fun canPrepare(): Boolean {
        return true
    }

    override fun prepare(): LocalNuGetRepoPackage {
        val nugetsListFile = File(getNugetListFile())
        val msdDigest = MessageDigest.getInstance("SHA-1")
        // The hash covers the list's string form, such as "[a, b]", so line order and whitespace
        // also change it.
        msdDigest.update(nugetsListFile.readLines().toString().toByteArray())
        val digest = msdDigest.digest()
        // Only the first four digest bytes are used, each as two lowercase hex digits, giving
        // eight characters.
        val sb = StringBuilder(8)
        for (i in 0..3) {
            sb.append(String.format("%02x", digest[i]).lowercase())
        }
        // For example, repo name "Repo" and bytes 1f a0 03 be give "Repo-1fa003be".
        val nugetSourceRepoDir = "$localNuGetRepoName-$sb"
        val fallbackFolderInCache = NuGetFallbackDirSetupHelper.downloadNugetsFromFileList(nugetsListFile.absolutePath, nugetSourceRepoDir)
        return LocalNuGetRepoPackage(fallbackFolderInCache)
    }
}
