/*
 * Enumerates binary architectures; DEFAULT carries a null value.
 */
package com.jetbrains.rider.test.enums.sdk

enum class SdkBinaryVersion(val value: String?) {
    ARM64("arm64"),
    INTEL64("x64"),

    DEFAULT(null);
}
