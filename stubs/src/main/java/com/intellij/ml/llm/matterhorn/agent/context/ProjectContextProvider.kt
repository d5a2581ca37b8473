// Stand-in for the LLM agent framework's project context (outside code, can't be had).
package com.intellij.ml.llm.matterhorn.agent.context

import com.intellij.openapi.project.Project

class ProjectContextProvider(val project: Project)
