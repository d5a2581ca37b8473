// Stand-in for the IDE platform's port direction (host code, not fetched).
package com.jetbrains.rd.platform.codeWithMe.portForwarding

enum class PortDirectionType { DIRECT, REVERSED }
