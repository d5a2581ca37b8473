// Stand-in for the protocol model of project templates (host code, not fetched): a template the backend
// knows (id, version, the name it gives a new project, its SDK, the folder of its files), a session of the
// new-project dialog holding the templates, and what an expansion gives (the project files written, the
// files to open, the parameters assigned, whether packages are to be restored) or why it failed.
package com.jetbrains.rider.model

import java.io.File

class RdProjectTemplate(val id: String, val version: String?, val defaultName: String, val sdk: String?, val location: File)

class RdProjectTemplateSession(val templates: List<RdProjectTemplate>)

class RdExpandProjectTemplateInfo(val projectFiles: List<String>, val filesToOpen: List<String>, val parameters: Map<String, String>, val restore: Boolean)

class RdExpandProjectTemplateResult(val info: RdExpandProjectTemplateInfo?, val errorMessage: String?)
