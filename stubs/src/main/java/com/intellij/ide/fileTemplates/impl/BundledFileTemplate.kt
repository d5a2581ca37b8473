// Stand-in for the IDE platform's bundled file template (host code, not fetched): a template that ships with
// the IDE.
package com.intellij.ide.fileTemplates.impl

import com.intellij.ide.fileTemplates.FileTemplate

class BundledFileTemplate(override val name: String, override val extension: String, override val text: String) : FileTemplate
