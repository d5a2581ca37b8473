package com.jetbrains.dotTrace.ai.junie.api

import com.intellij.ml.llm.matterhorn.agent.actions.AgentActionsExecutor
import com.intellij.ml.llm.matterhorn.agent.context.ProjectContextProvider

/**
 * The worker of one step of the profiler's agent, which the agent framework drives with the actions executor,
 * the project context and the task settings (the stand-in framework drives none).
 */
class SingleStepAgentWorker(
  val actionsResolver: AgentActionsExecutor,
  val projectContextProvider: ProjectContextProvider,
  val settings: JunieSettingsProvider,
)
