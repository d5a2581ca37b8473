/*
 * Describes SDK workloads by component names, an id and per-SDK workload and manifest versions.
 * getWorkloadVersion resolves that version pair for a given SDK.
 */
package com.jetbrains.rider.test.enums.sdk

enum class SdkWorkload(val workloadComponents: List<String>, val id: String, private val rollbackVersionsMap: Map<SdkVersion, Version>) {
    MAUI(listOf("maui", "maui-ios", "maui-android"), "microsoft.net.sdk.maui", mapOf(
        SdkVersion.DOT_NET_8 to Version("8.0.82", "8.0.100"),
        SdkVersion.DOT_NET_9 to Version("9.0.14", "9.0.100")
    )),
    ASPIRE(listOf("aspire"), "microsoft.net.sdk.aspire", mapOf(
        SdkVersion.DOT_NET_8 to Version("8.2.0", "8.0.100")
    ));

    fun getWorkloadVersion(sdkVersion : SdkVersion) : Version{
        // Matches on fullVersion, so LATEST_STABLE finds the DOT_NET_8 entry. No match, or more
        // than one, gives null and leads to the exception.
        val entry = rollbackVersionsMap.entries.singleOrNull { it.key.fullVersion == sdkVersion.fullVersion }
        if(entry != null) {
            return entry.value
        } else {
            throw IllegalStateException("Specify version of $this workload for $sdkVersion")
        }
    }

    data class Version(val workloadVersion : String, val manifestVersion : String)
}
