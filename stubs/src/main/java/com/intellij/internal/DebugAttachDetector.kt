// Stand-in for the IDE platform's DebugAttachDetector (host code): a JDWP agent on the JVM's
// command line means a debugger may attach.
package com.intellij.internal

import java.lang.management.ManagementFactory

object DebugAttachDetector {
  @JvmStatic fun isDebugEnabled(): Boolean =
    ManagementFactory.getRuntimeMXBean().inputArguments.any { it.startsWith("-agentlib:jdwp") || it.startsWith("-Xrunjdwp") }
}
