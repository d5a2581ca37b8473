/*
 * Sends indenter log messages to LOG's trace level, active only when trace is enabled.
 */
package unnamed

import com.jetbrains.rider.languages.fileTypes.csharp.indenter.ConsoleIndentingLogger

public class VerboseIndentingLogger : ConsoleIndentingLogger() {
    public override fun isEnabled(): Boolean = LOG.isTraceEnabled

    /**
     * Overrides without calling super, so only LOG receives messages.
     */
    public override fun println(message: String): Unit {
      LOG.trace(message)
    }
}
