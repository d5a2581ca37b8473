// Stand-in for the IDE platform's process listener adapter (host code, not fetched).
package com.intellij.execution.process

abstract class ProcessAdapter : ProcessListener
