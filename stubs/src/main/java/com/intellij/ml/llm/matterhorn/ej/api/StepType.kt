// Stand-in for the LLM agent framework's kinds of step result (outside code, can't be had).
package com.intellij.ml.llm.matterhorn.ej.api

enum class StepType { ChatResponse, Patch }
