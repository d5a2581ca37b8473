// Stand-in for the agent service's task settings (outside code, can't be had): carries the custom tool
// callback the caller hands to the task.
package com.jetbrains.dotTrace.ai.junie.api

class JunieSettingsProvider(val customToolCallback: JunieCustomToolCallback)
