/*
 * Lists process cleanup policies, each mapped to a lowercase string; FULL and NONE sit beside
 * eight narrower categories.
 */
package com.jetbrains.rider.test.scriptingApi

enum class SuspiciousProcessCleanupPolicy(val value: String) {
    FULL("full"),
    DPA("dpa"),
    JCEF("jcef"),
    MONO("mono"),
    MSBUILD("msbuild"),
    VBCS("vbcs"),
    PROFILERS("profilers"),
    TEST_SOLUTIONS("test_solutions"),
    DEBUGGER("debugger"),
    NONE("none")
}
