/*
 * Process record mapped by Gson from the keys ProcessId, ParentProcessId and CommandLine; all
 * three fields are nullable.
 */
package com.jetbrains.rider.test.scriptingApi

import com.google.gson.annotations.SerializedName

data class ProcessInfo(@SerializedName("ProcessId") val processId: Long?, @SerializedName("ParentProcessId") val parentProcessId: Long?, @SerializedName("CommandLine") val commandLine: String?)
