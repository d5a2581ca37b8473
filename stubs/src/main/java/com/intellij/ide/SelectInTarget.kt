// Stand-in for the IDE platform's select-in target (host code, not fetched): a view that can show a file.
package com.intellij.ide

interface SelectInTarget
