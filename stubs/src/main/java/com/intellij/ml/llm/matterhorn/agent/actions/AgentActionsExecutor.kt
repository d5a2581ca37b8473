// Stand-in for the LLM agent framework's action executor (outside code, can't be had): what runs an agent's
// actions; nothing here calls it.
package com.intellij.ml.llm.matterhorn.agent.actions

interface AgentActionsExecutor
