package com.jetbrains.rider.test.framework.perforator

/**
 * [PerforatorAgent] contains meta information about the testing agent.
 *
 * [agentName] the name of the testing agent.
 * [os] the type of the operating system of the testing agent.
 * [environment] the environment in which the agent runs.
 */
data class PerforatorAgent(
    val agentName: String,
    val os: AgentOs,
    val environment: String = UNKNOWN_ENVIRONMENT
)
