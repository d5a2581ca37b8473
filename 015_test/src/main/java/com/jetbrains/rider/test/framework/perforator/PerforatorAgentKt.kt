/*
 * Builds a PerforatorAgent for the current machine from TeamCity agent data when present, falling
 * back to the JVM's OS name. The OS string must equal one AgentOs value exactly. The environment
 * is a short agent type taken from the agent name prefix, plus an optional image id suffix.
 */
@file:JvmName("PerforatorAgentKt")

package com.jetbrains.rider.test.framework.perforator

import com.intellij.openapi.util.SystemInfo
import com.jetbrains.rider.test.framework.TeamCityHelper

const val UNKNOWN_ENVIRONMENT: String = "unknown"

/**
 * Covers all four Windows entries; MAC and LINUX give false.
 */
fun AgentOs.isWindows() = this == AgentOs.WINDOWS10 || this == AgentOs.WINDOWS11 || this == AgentOs.WINDOWS_SERVER_2019 || this == AgentOs.WINDOWS

fun getPerforatorAgent(): PerforatorAgent {
    val osName = TeamCityHelper.teamCityAgentPlatform ?: SystemInfo.OS_NAME
    // Exact, case-sensitive match on the display value; e.g. "Windows 10" maps to WINDOWS10, and
    // an unmatched name throws.
    val os = AgentOs.entries.firstOrNull { it.value == osName }
            ?: error("Unable to define AgentOs by OS name: '$osName'.")
    val environment = getEnvironment() ?: ""
    // Off TeamCity the agent name is empty, and so is the environment, because getEnvironment
    // returns null there.
    if (!TeamCityHelper.isUnderTeamCity) {
        return PerforatorAgent("", os, environment)
    }

    val agentName = TeamCityHelper.agentName ?: ""
    return PerforatorAgent(agentName, os, environment)
}

fun getEnvironment(): String? {
    if (!TeamCityHelper.isUnderTeamCity) {
        return null
    }

    val imageId = System.getenv("RIDER_PERF_IMAGE_ID")
    // A missing or blank id adds nothing; e.g. agent type blade with id 42 gives "blade-42".
    val imageIdSuffix = if (imageId.isNullOrBlank()) "" else "-$imageId"

    val agentType = getAgentType()
    return "$agentType$imageIdSuffix"
}

/**
 * Prefix checks run in order and the first match wins; blank names and unknown prefixes both give
 * UNKNOWN_ENVIRONMENT.
 */
private fun getAgentType(): String {
    val agentName = TeamCityHelper.agentName
    if (agentName.isNullOrBlank()) {
        return UNKNOWN_ENVIRONMENT
    }

    if (agentName.startsWith("rider-perf-blade-")) {
        return "blade"
    }

    if (agentName.startsWith("rider-perf-unit-")) {
        return "macmini"
    }

    if (agentName.startsWith("dotnet-perf-macos-arm64-hw-munit-")) {
        return "macmini-macos-arm64"
    }

    if (agentName.startsWith("dotnet-perf-linux-hw-blade-") ||
        agentName.startsWith("dotnet-perf-windows-hw-blade-")) {
        return "blade"
    }

    if (agentName.startsWith("dotnet-perf-linux-hw-hetzner-") ||
        agentName.startsWith("dotnet-perf-windows-hw-hetzner-")) {
        return "hetzner"
    }

    if (agentName.startsWith("dotnet-gamedev-windows-hw-munit-")) {
        return "gamedev-win"
    }

    if (agentName.startsWith("dotnet-gamedev-macos-arm64-hw-munit-")) {
        return "gamedev-macmini"
    }

    return UNKNOWN_ENVIRONMENT
}
