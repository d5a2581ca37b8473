// Stand-in for the LLM agent framework's artifacts (outside code, can't be had; there is no agent service
// here): a kind of result, how it is stored, and the worker that produces it; the context a task runs in.
package com.intellij.ml.llm.matterhorn

import com.intellij.openapi.project.Project
import kotlinx.serialization.KSerializer

class ArtifactType<T>(val name: String, val serializer: KSerializer<T>, val producer: Any)

class ExecutionContext(val project: Project, val task: String)
