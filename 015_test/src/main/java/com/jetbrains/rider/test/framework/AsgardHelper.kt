/*
 * Builds a benchmark dashboard query URL from a benchmark id, a metric id and the branch reported
 * by TeamCityHelper.
 */
package com.jetbrains.rider.test.framework

object AsgardHelper {

    private const val ASGARD_HOST_URL = "https://asgard.example"

    fun getBenchmarksLink(benchmarkId: String, metricId: String): String {
        val ijBranch = TeamCityHelper.getTeamCityDefaultBranch()
        return buildString {
            append("$ASGARD_HOST_URL/Benchmarks?")
            append("benchmark=$benchmarkId&")
            append("metric=$metricId&")
            // Master maps to net_master; any other branch is prefixed with IjPlatform.
            append("hive=net_" + if(ijBranch == "master" ) ijBranch else "IjPlatform$ijBranch")
        }
    }
}
