// Stand-in for the IDE platform's view of where new files go (host code, not fetched): the selected directories.
package com.intellij.ide

import com.intellij.psi.PsiDirectory

interface IdeView {
  fun getDirectories(): Array<PsiDirectory>
}
