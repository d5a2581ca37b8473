/*
 * Describes one requested .NET SDK for a test: its version, the binary architecture and any
 * workloads. The default binary string is chosen from the host CPU and OS, and the version can
 * force an x64 choice. Equality and hashing both sort the workloads, so two instances with the
 * same workloads in a different order count as the same.
 */
package com.jetbrains.rider.test.settings

import com.intellij.openapi.util.SystemInfo
import com.intellij.util.system.CpuArch
import com.jetbrains.rider.test.enums.sdk.SdkBinaryVersion
import com.jetbrains.rider.test.enums.sdk.SdkVersion
import com.jetbrains.rider.test.enums.sdk.SdkWorkload

data class SdkVersionInstance(
    val version: SdkVersion,
    val binaryVersion: SdkBinaryVersion = SdkBinaryVersion.DEFAULT,
    val workloads: List<SdkWorkload> = emptyList()
) {

    /**
     * Passes workloads by name so that binaryVersion stays at DEFAULT when only a version and
     * workloads are given.
     */
    constructor(
        otherVersion: SdkVersion,
        otherWorkloads: List<SdkWorkload>,
    ) : this(otherVersion, workloads = otherWorkloads)

    fun getDefaultBinaryStringVersion(): String {
        if (CpuArch.isArm64()) {
            if (SystemInfo.isLinux) {
                return SdkBinaryVersion.ARM64.value!!
            }
            // On arm64 Linux the result is always ARM64. On other arm64 hosts, DOT_NET_5 or
            // DOT_NET_CORE_3_1 fall through to INTEL64.
            val dotnetVersionRequiresx64Arch = setOf(SdkVersion.DOT_NET_CORE_3_1, SdkVersion.DOT_NET_5)
            if (!dotnetVersionRequiresx64Arch.contains(this.version)) {
                return SdkBinaryVersion.ARM64.value!!
            }
        }
        return SdkBinaryVersion.INTEL64.value!!
    }

    // Workloads are compared regardless of their order
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SdkVersionInstance) return false

        if (version != other.version) return false
        if (binaryVersion != other.binaryVersion) return false
        // Sorting copies makes [A, B] equal [B, A], but repeated workloads still count, so [A, A]
        // differs from [A].
        if (workloads.sorted() != other.workloads.sorted()) return false

        return true
    }

    override fun hashCode(): Int {
        var result = version.hashCode()
        result = 31 * result + binaryVersion.hashCode()
        // Hashes the sorted list to match equals, so equal instances get equal hashes.
        result = 31 * result + workloads.sorted().hashCode()
        return result
    }
}
