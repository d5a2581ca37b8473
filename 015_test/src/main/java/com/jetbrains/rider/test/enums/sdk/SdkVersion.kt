/*
 * Lists SDK versions, each with a numeric major version and a full version string. LATEST_STABLE
 * copies DOT_NET_8's values through the secondary constructor. AUTODOWNLOAD, AUTODETECT and NONE
 * are modes rather than real versions and hold "0.0".
 */
package com.jetbrains.rider.test.enums.sdk

enum class SdkVersion(val majorVersion: Double, val fullVersion: String) {

    @Deprecated(
        "End of support December 13, 2022",
        replaceWith = ReplaceWith("SdkVersion.LATEST_STABLE")
    )
    DOT_NET_CORE_3_1(3.1, "3.1.402"),
    @Deprecated(
        "End of support May 10, 2022",
        replaceWith = ReplaceWith("SdkVersion.LATEST_STABLE")
    )
    DOT_NET_5(5.0, "5.0.201"),
    @Deprecated(
        "End of support November 12, 2024",
        replaceWith = ReplaceWith("SdkVersion.LATEST_STABLE")
    )
    DOT_NET_6(6.0, "6.0.403"),
    @Deprecated(
        "End of support May 14, 2024",
        replaceWith = ReplaceWith("SdkVersion.LATEST_STABLE")
    )
    DOT_NET_7(7.0, "7.0.400"),

    DOT_NET_8(8.0, "8.0.405"),
    DOT_NET_9(9.0, "9.0.306"),
    DOT_NET_10(10.0, "10.0.100"),

    /**
     * Takes both fields from DOT_NET_8, so lookups by fullVersion treat the two entries alike.
     */
    LATEST_STABLE(DOT_NET_8),
    AUTODOWNLOAD(0.0, "0.0"),
    AUTODETECT(0.0, "0.0"),
    NONE(-1.0, "0.0");

    constructor(otherVersion: SdkVersion) : this(otherVersion.majorVersion, otherVersion.fullVersion)

    /**
     * Returns false only for NONE, AUTODETECT and AUTODOWNLOAD, including alias entries such as
     * LATEST_STABLE.
     */
    fun isDefinedVersion(): Boolean {
        return this != NONE && this != AUTODETECT && this != AUTODOWNLOAD
    }
}
