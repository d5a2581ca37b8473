/*
 * Keeps the fixed display names of product areas as compile-time string constants, so any code
 * that labels something by subsystem shares one spelling. Only the string values are visible to
 * callers; the constant names are just keys for Kotlin code.
 */
package com.jetbrains.rider.test.reporting

object SubsystemConstants {
  const val ACTIONS = "Actions"
  const val BUILD = "Build"
  const val ANALYSIS_SCOPE = "Analysis Scope"
  const val DOCKER = "Docker"
  const val RUN_CONFIGURATIONS = "Run Configurations"
  const val DEPLOY_AND_PUBLISHING = "Deploy And Publishing"
  const val EDITOR = "Editor"
  const val REFACTORINGS = "Refactorings"
  const val DEBUGGER = "Debugger"
  /**
   * Debugger sub-areas use the parent name, a spaced dash and the sub-area, so they sort next to
   * DEBUGGER.
   */
  const val DEBUGGER_BREAKPOINTS = "Debugger - Breakpoints"
  const val DEBUGGER_STEPPING = "Debugger - Stepping"
  const val CODE_LENS = "Code Lens"
  const val CODE_CLEANUP = "Code Cleanup"
  const val CODE_EXPLORATION = "Code Exploration"
  const val CODE_COMPLETION = "Code Completion"
  const val TYPING_ASSIST = "Typing Assist"
  const val PROJECT_DIAGRAMS = "Project Diagrams"
  /**
   * Written as single words with a capital D, unlike the other spaced names.
   */
  const val DOT_COVER = "DotCover"
  const val UNIT_TESTING = "Unit Testing"
  const val DOT_MEMORY = "DotMemory"
  const val COLOR_SCHEME = "Color Scheme"
  const val ROSLYN_ANALYZERS = "Roslyn Analyzers"
  const val SOURCE_GENERATORS = "Source Generators"
  const val LANGUAGE_INJECTIONS = "Language Injections"
  const val WINFORMS_DESIGNER = "Windows Forms Designer"
  const val PROJECT_SYSTEMS = "Project Systems"
  const val PROJECT_TEMPLATES = "Project Templates"
  const val ASSEMBLY_EXPLORER = "Assembly Explorer"
  const val FILE_TEMPLATES = "File Templates"

  // Subsystem names for Unity
  const val UNITY_SHADERS = "Unity/Shaders"
  /**
   * Unity names use a slash after "Unity" rather than the dash used by the debugger entries.
   */
  const val UNITY_PLUGIN = "Unity/Plugin"
  const val UNITY_DEBUG = "Unity/Debug"
  const val UNITY_UNIT_TESTING = "Unity/Unit Testing"
  const val UNITY_COMPLETION = "Unity/Completion"
  const val UNITY_FIND_USAGES = "Unity/Find Usages"

  // Subsystem names for RenderDoc
  const val RENDER_DOC_PLUGIN = "RenderDoc Plugin"

  // Subsystem names for Godot
  const val GODOT = "Godot"
}
