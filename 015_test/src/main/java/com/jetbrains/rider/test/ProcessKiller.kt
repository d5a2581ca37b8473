/*
 * Reports a fatal test failure, then ends the process: cleanup logs the reason, prints a TeamCity
 * buildProblem message and publishes dumps, and killSelf then exits with status 1.
 */
package com.jetbrains.rider.test

import com.intellij.util.io.DigestUtil
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.scriptingApi.publishDumpsToArtifacts
import jetbrains.buildServer.messages.serviceMessages.ServiceMessage
import kotlin.system.exitProcess

open class ProcessKiller {
  fun killSelf(reason: String, errorCategory: String, testName: String) {
    cleanup(reason, errorCategory, testName)
    exitProcess(1) // gotta exit.
  }

  protected open fun cleanup(reason: String, errorCategory: String, testName: String) {
    frameworkLogger.error("Killing itself: $reason")

    //marks teamcity job as failed
    val errorId = DigestUtil.sha1Hex(errorCategory + testName)
    // The identity is a SHA-1 of errorCategory plus testName, so the same failure in the same test
    // always yields the same identity.
    println(ServiceMessage.asString("buildProblem", mapOf("identity" to errorId, "description" to "$reason\n look up thread dump in build artifacts")))
    publishDumpsToArtifacts()
  }
}
