// Stand-in for the build-server service-message library's "message" message (host code, not fetched).
package jetbrains.buildServer.messages.serviceMessages

class Message(text: String, status: String, errorDetails: String?) :
  MessageWithAttributes("message", listOfNotNull("text" to text, "status" to status, errorDetails?.let { "errorDetails" to it }).toMap())
