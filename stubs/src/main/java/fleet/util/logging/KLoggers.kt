// Stand-in for the fleet logging facade (host code, not fetched): a logger with lazy messages over the IDE logger.
package fleet.util.logging

import com.intellij.openapi.diagnostic.Logger
import kotlin.reflect.KClass

class KLogger(@PublishedApi internal val logger: Logger) {
  inline fun trace(message: () -> String) { if (logger.isTraceEnabled) logger.trace(message()) }
  inline fun warn(t: Throwable, message: () -> String) = logger.warn(message(), t)
}

object KLoggers {
  fun logger(owner: KClass<*>): KLogger = KLogger(Logger.getInstance(owner.java))
}
