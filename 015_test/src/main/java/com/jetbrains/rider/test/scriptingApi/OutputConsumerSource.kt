/*
 * Tells apart two output sources: process output or console output.
 */
package com.jetbrains.rider.test.scriptingApi

enum class OutputConsumerSource {
  PROCESS_OUTPUT,
  CONSOLE_OUTPUT,
}
