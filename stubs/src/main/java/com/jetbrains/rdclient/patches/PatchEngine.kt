// Stand-in for the frontend's patch-engine switch (host code): the registry key
// rdclient.patch.engine.enabled, given here as a system property.
package com.jetbrains.rdclient.patches

fun isPatchEngineEnabled(): Boolean = System.getProperty("rdclient.patch.engine.enabled")?.toBoolean() ?: false
