/*
 * Pairs an inspection issue's text with its severity, both plain strings.
 */
package com.jetbrains.rider.test.scriptingApi

data class InspectCodeFileIssue(val text: String, val severity: String)
