// Stand-in for the product frontend's solution description factory (host code, not fetched): describes an
// existing solution file.
package com.jetbrains.rider.projectView

import com.jetbrains.rd.ide.model.RdSolutionDescription

object SolutionDescriptionFactory {
  fun existing(solutionFilePath: String, name: String): RdSolutionDescription = RdSolutionDescription(solutionFilePath, name)
}
