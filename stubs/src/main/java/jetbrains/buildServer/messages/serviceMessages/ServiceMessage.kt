// Stand-in for the build server's service-message library (host code): messages written as
// ##teamcity[name 'argument'] or ##teamcity[name key='value' ...], values escaped with '|'.
package jetbrains.buildServer.messages.serviceMessages

import java.text.SimpleDateFormat
import java.util.Date

abstract class ServiceMessage protected constructor(
  val messageName: String,
  private val argument: String?,
  attributes: Map<String, String>
) {
  private val attributes: MutableMap<String, String> = LinkedHashMap(attributes)

  val attributesMap: Map<String, String> get() = attributes

  var timestamp: Date? = null
    set(value) {
      field = value
      if (value != null) attributes["timestamp"] = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(value)
      else attributes.remove("timestamp")
    }

  fun asString(): String =
    if (argument != null) asString(messageName, argument)
    else "##teamcity[$messageName" + attributes.entries.joinToString("") { " ${it.key}='${escape(it.value)}'" } + "]"

  override fun toString() = asString()

  companion object {
    @JvmStatic fun asString(messageName: String, argument: String): String = "##teamcity[$messageName '${escape(argument)}']"

    @JvmStatic fun asString(messageName: String, attributes: Map<String, String>): String =
      "##teamcity[$messageName" + attributes.entries.joinToString("") { " ${it.key}='${escape(it.value)}'" } + "]"

    @JvmStatic fun escape(value: String): String = buildString {
      for (c in value) when (c) {
        '|' -> append("||"); '\'' -> append("|'"); '\n' -> append("|n"); '\r' -> append("|r")
        '[' -> append("|["); ']' -> append("|]"); '\u0085' -> append("|x"); '\u2028' -> append("|l"); '\u2029' -> append("|p")
        else -> append(c)
      }
    }
  }
}

open class MessageWithAttributes(name: String, attributes: Map<String, String>) : ServiceMessage(name, null, attributes)

class PublishArtifacts(path: String) : ServiceMessage("publishArtifacts", path, emptyMap())

class TestStarted(name: String, captureStandardOutput: Boolean, locationHint: String?) : MessageWithAttributes(
  "testStarted",
  linkedMapOf("name" to name).apply {
    if (captureStandardOutput) put("captureStandardOutput", "true")
    locationHint?.let { put("locationHint", it) }
  })

class TestFinished(name: String, duration: Int) : MessageWithAttributes(
  "testFinished", linkedMapOf("name" to name).apply { if (duration >= 0) put("duration", duration.toString()) })

class TestIgnored(name: String, comment: String) : MessageWithAttributes("testIgnored", linkedMapOf("name" to name, "message" to comment))
