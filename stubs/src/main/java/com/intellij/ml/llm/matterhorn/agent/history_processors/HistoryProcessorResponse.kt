// Stand-in for the LLM agent framework's history compression result (outside code, can't be had).
package com.intellij.ml.llm.matterhorn.agent.history_processors

import kotlinx.serialization.Serializable

@Serializable
class HistoryProcessorResponse(val summary: String)
