// Stand-in for the protocol model of opening a solution (host code, not fetched): the solution file to open
// and, after a project template was expanded, the files to open, the template's parameters and whether
// packages are restored.
package com.jetbrains.rd.ide.model

class RdSolutionDescription(val solutionFilePath: String, val name: String)

class RdOpenSolutionAndPostprocess(val filesToOpen: List<String>, val parameters: Map<String, String>, val target: RdSolutionDescription, val restore: Boolean)
