// Stand-in for the IDE platform's log level enum (host code).
package com.intellij.openapi.diagnostic

enum class LogLevel { OFF, ERROR, WARNING, INFO, DEBUG, TRACE, ALL }
