/*
 * Works out how long a test method, or a setup or teardown method, may run. Both public methods
 * pass their annotations to getTimeout, which uses the first RiderTestTimeout, replaces everything
 * with one hour when a debugger is attached, and otherwise falls back to that method kind's
 * default.
 */
package com.jetbrains.rider.test.timeout

import com.intellij.internal.DebugAttachDetector
import com.jetbrains.rider.test.annotations.KnownTestAnnotations
import com.jetbrains.rider.test.annotations.RiderTestTimeout
import com.jetbrains.rider.test.framework.frameworkLogger
import java.lang.reflect.Method
import java.time.Duration

object TimeoutProcessor {
    val DEFAULT_TESTS_TIMEOUT: Duration = Duration.ofMinutes(3)
    val DEFAULT_SETUP_TEARDOWN_TIMEOUT: Duration = Duration.ofMinutes(10)

    private fun getTimeout(annotations: List<RiderTestTimeout>, defaultTimeout: Duration): Duration {
        val testTimeoutAnnotation = annotations.firstOrNull()

        // This check comes before the annotation is read, so an attached debugger overrides even
        // an explicit timeout.
        if (DebugAttachDetector.isDebugEnabled()) {
            frameworkLogger.info("Debug session is detected, timeout will be set to 1 hour")
            return Duration.ofHours(1)
        }

        // The annotation's number is read in its own unit. For example, 30 with a unit mapping to
        // ChronoUnit.SECONDS gives 30 seconds, and no annotation gives defaultTimeout.
        return testTimeoutAnnotation?.timeout?.let {
            Duration.of(it, testTimeoutAnnotation.unit.toChronoUnit())
        } ?: defaultTimeout
    }

    fun getSetupTeardownTimeout(method: Method): Duration {
        return getTimeout(method.annotations.filterIsInstance<RiderTestTimeout>(), DEFAULT_SETUP_TEARDOWN_TIMEOUT)
    }

    fun getTestTimeout(method: Method, clazz: Class<Any>): Duration {
        return getTimeout(KnownTestAnnotations.timeouts(clazz, method), DEFAULT_TESTS_TIMEOUT)
    }
}
