// Stand-in for the IDE platform's command line (host code, not fetched): an executable, its parameters,
// environment additions and working folder, turned into a real OS process.
package com.intellij.execution.configurations

import java.io.File

open class GeneralCommandLine(exePath: String, vararg parameters: String) {
  var exePath: String = exePath
  val parametersList: MutableList<String> = parameters.toMutableList()
  val environment: MutableMap<String, String> = LinkedHashMap()
  var workDirectory: File? = null

  constructor(command: List<String>) : this(command.first(), *command.drop(1).toTypedArray())

  fun withParameters(vararg parameters: String) = apply { parametersList += parameters }
  fun withParameters(parameters: List<String>) = apply { parametersList += parameters }
  fun withEnvironment(key: String, value: String) = apply { environment[key] = value }
  fun withWorkDirectory(folder: File?) = apply { workDirectory = folder }
  fun withWorkDirectory(path: String?) = apply { workDirectory = path?.let(::File) }

  val commandLineString: String get() = (listOf(exePath) + parametersList).joinToString(" ") { if (it.contains(' ')) "\"$it\"" else it }

  fun toProcessBuilder(): ProcessBuilder = ProcessBuilder(listOf(exePath) + parametersList).also { builder ->
    builder.environment().putAll(environment)
    workDirectory?.let(builder::directory)
  }

  fun createProcess(): Process = toProcessBuilder().start()

  override fun toString() = commandLineString
}
