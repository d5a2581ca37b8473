// Stand-in for the LLM agent framework's chat elements (outside code, can't be had): a message, or a user
// message that carries tool results.
package com.intellij.ml.llm.matterhorn.llm

import kotlinx.serialization.Serializable

@Serializable
sealed interface MatterhornChatElement

@Serializable
class MatterhornChatMessage(val content: String) : MatterhornChatElement

@Serializable
class ToolResult(val toolName: String, val content: String)

@Serializable
class MatterhornUserChatMessageWithToolResults(val toolResults: List<ToolResult>) : MatterhornChatElement
