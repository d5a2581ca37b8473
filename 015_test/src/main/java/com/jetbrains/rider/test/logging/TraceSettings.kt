/*
 * Holds the trace scenarios and extra category names to raise logging for; the merged list puts
 * explicit categories first and drops duplicates.
 */
package com.jetbrains.rider.test.logging

import com.jetbrains.rd.platform.diagnostics.LogTraceScenario

class TraceSettings(var traceScenarios: Set<LogTraceScenario> = setOf(),
                    var traceCategories: List<String> = listOf()) {

    val allTraceCategoriesMerged get() = (traceCategories + traceScenarios.flatMap { scenario -> scenario.categories }).distinct().toList()
}
