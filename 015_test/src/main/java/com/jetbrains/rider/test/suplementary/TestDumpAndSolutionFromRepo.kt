/*
 * The archive name is dumpName plus ".zip", so "crash" gives "crash.zip".
 */
package com.jetbrains.rider.test.suplementary

open class TestDumpAndSolutionFromRepo(
    var dumpName: String, repoUrl: String, skipTopFolder: Boolean)
    : TestDataFromRepo(dumpName + ".zip", repoUrl, skipTopFolder)
