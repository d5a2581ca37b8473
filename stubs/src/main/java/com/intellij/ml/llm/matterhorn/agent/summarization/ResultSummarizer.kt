// Stand-in for the LLM agent framework's result titles (outside code, can't be had): the task's first line.
package com.intellij.ml.llm.matterhorn.agent.summarization

import com.intellij.ml.llm.matterhorn.ExecutionContext
import com.intellij.ml.llm.matterhorn.agent.AgentState

object ResultSummarizer {
  suspend fun produceChatResultTitle(state: AgentState, context: ExecutionContext): String = context.task.lineSequence().first()
}
