// Stand-in for the IDE platform's local execution machine (host code, not fetched).
package com.intellij.platform.eel.provider

object LocalEelMachine
