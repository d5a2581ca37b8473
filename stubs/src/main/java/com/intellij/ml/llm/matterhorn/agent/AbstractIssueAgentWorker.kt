// Stand-in for the LLM agent framework's task workers (outside code, can't be had; there is no agent service
// here, so nothing drives a worker): what a worker tells the framework, the agent's state of observed actions,
// a step's response, and the framework's shared artifact kinds and command helper.
package com.intellij.ml.llm.matterhorn.agent

import com.intellij.ml.llm.matterhorn.ArtifactType
import com.intellij.ml.llm.matterhorn.ExecutionContext
import com.intellij.ml.llm.matterhorn.agent.api.PatchFactory
import com.intellij.ml.llm.matterhorn.agent.api.TaskResult
import com.intellij.ml.llm.matterhorn.agent.context.ProjectContextProvider
import com.intellij.ml.llm.matterhorn.agent.history_processors.HistoryProcessorResponse
import com.intellij.ml.llm.matterhorn.ej.api.StepType
import com.intellij.ml.llm.matterhorn.llm.MatterhornChatElement
import kotlinx.serialization.Serializable
import kotlinx.serialization.serializer

class Observation(val action: String, val element: MatterhornChatElement?)

class AgentState(val observations: List<Observation>)

@Serializable
class AgentResponse(val action: String, val input: String)

abstract class AbstractIssueAgentWorker {
  abstract val projectContextProvider: ProjectContextProvider
  abstract val artifactType: ArtifactType<TaskResult>
  abstract val singleStepArtifactType: ArtifactType<AgentResponse>
  abstract val stepResultType: StepType

  abstract suspend fun getResult(context: ExecutionContext, state: AgentState): ResultContent
  abstract fun getPatchFactory(): PatchFactory
  abstract fun getCommandExecutorHelper(): CommandExecutorHelper
  abstract suspend fun compressAgentState(agentState: AgentState, context: ExecutionContext): AgentState
  abstract fun getCompressHistoryProcessorArtifactType(): ArtifactType<out HistoryProcessorResponse>

  class ResultContent(val title: String, val mainContent: String)
}

open class CommandExecutorHelper {
  companion object : CommandExecutorHelper()
}

object ArtifactTypes {
  val voidHistoryProcessorArtifactType: ArtifactType<HistoryProcessorResponse> =
    ArtifactType("voidHistoryProcessor", serializer<HistoryProcessorResponse>(), Unit)
}
