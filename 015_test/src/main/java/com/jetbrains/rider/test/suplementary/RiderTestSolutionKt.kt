@file:JvmName("RiderTestSolutionKt")

package com.jetbrains.rider.test.suplementary

import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.rider.test.framework.frameworkLogger

import java.io.File
import java.util.NoSuchElementException

/**
 * Method, that allows to copy test solution from test data to work dir
 */
fun getSolutionFromTestData(dataDir: File, workDir: File, solution: TestSolutionFromTestData) {
    // The qualified call resolves to findTestSolutionInTestData in this same package. It throws
    // before any copying if the folder is missing.
    val solutionDir = com.jetbrains.rider.test.suplementary.findTestSolutionInTestData(dataDir, solution)

    // Copies the located solution directory into workDir.
    FileUtil.copyDir(solutionDir, workDir)
}

/**
 * Resolves dataDir/path/name, logs the attempt first, and returns the directory only if it exists.
 */
fun findTestSolutionInTestData(dataDir: File, solution: TestSolutionFromTestData): File {
    frameworkLogger.info("Try to find ${solution.name} in ${dataDir}/${solution.path}")
    val solutionDir = dataDir.resolve(solution.path).resolve(solution.name)
    // Only existence is checked, so a plain file at that location would also be returned.
    if (!solutionDir.exists()) throw NoSuchElementException("Couldn't find $solution in $solutionDir")
    return solutionDir
}
