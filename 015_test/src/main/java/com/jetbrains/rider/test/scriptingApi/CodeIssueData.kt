/*
 * Holds one reported code issue: the file, issue id, message text, severity and line.
 */
package com.jetbrains.rider.test.scriptingApi

import com.jetbrains.rider.model.staticAnalysis.InspectionSeverity

data class CodeIssueData(val file: String, val id: String, val text: String, val severity: InspectionSeverity, val line: Int)
