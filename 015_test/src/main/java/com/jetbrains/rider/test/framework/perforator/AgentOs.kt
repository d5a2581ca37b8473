/*
 * Operating systems a perforator agent can run on, each keyed by its exact OS name.
 */
package com.jetbrains.rider.test.framework.perforator

enum class AgentOs(val value: String) {
    WINDOWS("Windows"),
    WINDOWS10("Windows 10"),
    WINDOWS11("Windows 11"),
    WINDOWS_SERVER_2019("Windows Server 2019"),
    MAC("Mac OS X"),
    LINUX("Linux")
}
