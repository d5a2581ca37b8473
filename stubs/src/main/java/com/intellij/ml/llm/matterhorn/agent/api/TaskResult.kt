// Stand-in for the LLM agent framework's task results and patch factories (outside code, can't be had).
package com.intellij.ml.llm.matterhorn.agent.api

import kotlinx.serialization.Serializable

@Serializable
class TaskResult(val title: String, val content: String)

/** Makes the code changes a task proposes. */
interface PatchFactory

/** A task that proposes no code changes. */
object EmptyPatchFactory : PatchFactory
