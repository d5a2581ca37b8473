// Stand-in for the protocol model of an exception type known in the solution (host code, not fetched).
package com.jetbrains.rider.model

data class ProjectExceptionModel(val namespace: String, val fullName: String, val shortName: String, val isUserType: Boolean)
