/*
 * Turns optional TestEnvironment annotations into one mutable value holding a platform array and
 * an environment type. getFromAnnotation converts a single annotation, or returns the ALL defaults
 * when there is none. mergeTestEnvironments converts the first annotation, then folds each later
 * one into it through mergeWith, which changes the receiver in place.
 */
package com.jetbrains.rider.test.environment

import com.jetbrains.rider.test.annotations.TestEnvironment
import com.jetbrains.rider.test.enums.EnvironmentType
import com.jetbrains.rider.test.enums.PlatformType

class TestEnvironmentInstance {
    var platform: Array<PlatformType> = arrayOf(PlatformType.ALL)
    var environmentType: EnvironmentType = EnvironmentType.ALL

    companion object {
        fun getFromAnnotation(testEnvironment: TestEnvironment?): TestEnvironmentInstance {
            val result = TestEnvironmentInstance()
            if (testEnvironment == null)
                return result
            // If ALL appears anywhere in the annotation's platforms, the list collapses to ALL
            // alone, so [WINDOWS, ALL] becomes [ALL].
            val platforms = if (PlatformType.ALL in testEnvironment.platform)
                arrayOf(PlatformType.ALL)
            else
                testEnvironment.platform

            result.platform = platforms
            result.environmentType = testEnvironment.environmentType
            return result
        }

        fun mergeTestEnvironments(testEnvironment: List<TestEnvironment>): TestEnvironmentInstance {
            if (testEnvironment.isEmpty())
                return TestEnvironmentInstance()

            // The list is non-empty here, so this gets a real annotation; the fold changes `first`
            // in place and returns that same object.
            val first = getFromAnnotation(testEnvironment.firstOrNull())
            return testEnvironment
                .drop(1)
                .fold(first) { acc, it -> acc.mergeWith(getFromAnnotation(it)) ; acc }
        }
    }

    fun mergeWith(other: TestEnvironmentInstance) {
        // The other platforms are taken only while this still holds ALL, so the first concrete
        // platform list in fold order wins.
        this.platform = if (PlatformType.ALL in this.platform) other.platform else this.platform
        // Enum comparison goes by ordinal, so the type declared earlier in EnvironmentType is
        // kept.
        this.environmentType = if (other.environmentType < this.environmentType) other.environmentType else this.environmentType
    }
}
