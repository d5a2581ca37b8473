// Stand-in for the frontend test framework's agent check (host code, not fetched): TEAMCITY_VERSION set.
package com.jetbrains.rdclient.testFramework

fun isUnderTeamCity(): Boolean = System.getenv("TEAMCITY_VERSION") != null
