package example

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.options.ConfigurableEP
import com.intellij.openapi.options.ConfigurableWithId
import com.intellij.openapi.options.ex.ConfigurableExtensionPointUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.options.BackendRemoteSettingsHost
import com.jetbrains.thinclient.unattendedHost.controlCenter.UnattendedHostMenuLabelAction
import com.jetbrains.thinclient.unattendedHost.controlCenter.ui.HostLabelDropdown
import com.intellij.platform.backend.documentation.DocumentationResult
import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.ide.model.QuickDocElementInfo
import com.jetbrains.rd.ide.model.QuickDocSession
import com.jetbrains.rd.ide.model.RichAttributedTextModel
import com.jetbrains.rd.ide.model.RichTextPart
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.model.quickDocHostModel
import com.jetbrains.rdclient.client.frontendProjectSession
import com.jetbrains.rdclient.client.protocolModel
import com.jetbrains.rider.protocol.InProcessProtocolHost
import com.jetbrains.rider.protocol.ProjectProtocolHost
import com.jetbrains.thinclient.quickDoc.ThinClientEditorDocumentationTargetProvider
import kotlinx.coroutines.runBlocking
import com.intellij.execution.filters.ConsoleFilterProvider
import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.OpenUrlHyperlinkInfo
import com.intellij.execution.filters.UrlFilter
import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.rd.ide.model.FilterContext
import com.jetbrains.rd.ide.model.FilterHyperlinkModel
import com.jetbrains.rd.ide.model.FilterKind
import com.jetbrains.rd.ide.model.FilterNavigationContext
import com.jetbrains.rd.ide.model.filterProviderModel
import com.jetbrains.rdserver.core.protocolModel as backendProtocolModel
import com.jetbrains.rdserver.filters.BackendConsoleFilterHost
import javax.swing.SwingUtilities
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.MapDataSink
import com.intellij.openapi.actionSystem.MapDataSnapshot
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.util.PsiUtilCore
import com.jetbrains.rdserver.actions.BackendDataKeys
import com.jetbrains.rdserver.actions.timestamps.BackendProjectViewSelection
import com.jetbrains.rdserver.projectView.providers.BackendProjectViewDataProvider
import java.io.File
import com.intellij.model.Pointer
import com.intellij.openapi.editor.EditorFactory
import com.intellij.platform.backend.documentation.DocumentationLinkHandler
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.platform.backend.documentation.DocumentationTargetProvider
import com.intellij.platform.backend.documentation.LinkResolveResult
import com.intellij.platform.backend.presentation.TargetPresentation
import com.jetbrains.rdserver.editors.BackendEditorHost
import com.jetbrains.rdserver.quickDoc.BackendEditorMouseHoverPopupHost
import javax.swing.JCheckBox
import javax.swing.JPanel

/** The host end made for the run: answers a quick-doc request with the word at the offset of [text] (bold) and its line. */
fun quickDocHostEnd(project: Project, text: String) {
  val model = project.frontendProjectSession.protocolModel.quickDocHostModel
  model.startQuickDocSession.set { _, request ->
    val offset = request.offset.coerceIn(0, text.length)
    val start = text.lastIndexOfAny(charArrayOf(' ', '\n'), (offset - 1).coerceAtLeast(0)).let { if (it < 0 || it >= offset) 0 else it + 1 }
    val end = text.indexOfAny(charArrayOf(' ', '\n'), offset).let { if (it < 0) text.length else it }
    val word = text.substring(start, end)
    val line = text.substring(0, offset).count { it == '\n' } + 1
    RdTask.fromResult(if (word.isEmpty()) null else QuickDocSession(QuickDocElementInfo(
      RichAttributedTextModel(listOf(RichTextPart(word, bold = true), RichTextPart(" <from the host>"))), "${request.editorId.documentPath}:$line", null)))
  }
}

/** Jobs of the editors, documentation, project view and settings parts (012 backend, 002 thin client). */
object EditorsExample {
  private inline fun tryBuild(what: String, build: () -> Any) {
    try {
      println("$what: ${build()}")
    } catch (e: Throwable) {
      val cause = generateSequence(e) { it.cause }.last()
      println("$what: not built, ${e.javaClass.simpleName} loading it (${cause.javaClass.simpleName}: its string table is empty in the source)")
    }
  }

  /** Quick documentation on the thin client for [offset] in [text]: its target asks the host's quick-doc model (the
   *  host end is made for the run: the backend's own HoverPopupHostSetup is traced). */
  fun quickDoc(offset: Int, text: String) = runBlocking {
    val project = Project("docs", null)
    project.registerService(ProjectProtocolHost::class.java, ProjectProtocolHost(InProcessProtocolHost("backend")))
    quickDocHostEnd(project, text)
    val provider = ThinClientEditorDocumentationTargetProvider(project)
    val target = provider.documentationTargets(TextControlId("notes.txt", 1), offset).single()
    val doc = (target.computeDocumentation() as DocumentationResult.AsyncDocumentation).supplier()
    println("documentation: ${doc?.html}")
    println("location: ${target.computePresentation().locationText}")
  }

  /** The backend's console filter host filters [text] for a client (the URL filter registered as a console filter
   *  provider), then the client navigates to the first hyperlink. */
  fun consoleFilters(text: String) = runBlocking {
    val registration = Disposer.newDisposable()
    ConsoleFilterProvider.FILTER_PROVIDERS.getPoint().registerExtension(object : ConsoleFilterProvider {
      override fun getDefaultFilters(project: Project) = arrayOf<Filter>(UrlFilter())
    }, registration)
    val session = ClientProjectSession(Project("console", null), ClientId("client"))
    val host = BackendConsoleFilterHost(session)
    try {
      SwingUtilities.invokeAndWait {}
      val model = session.backendProtocolModel.filterProviderModel
      val items = model.applyFilter.startSuspending(FilterContext(text, FilterKind.All))
      items.forEach { println("${it.javaClass.simpleName} ${it.start}..${it.end}: ${text.substring(it.start, it.end)}") }
      val link = items.filterIsInstance<FilterHyperlinkModel>().firstOrNull() ?: return@runBlocking
      model.navigate.fire(FilterNavigationContext(text, FilterKind.All, link))
      repeat(100) { if (OpenUrlHyperlinkInfo.lastOpened == null) Thread.sleep(20) }
      println("navigated to: ${OpenUrlHyperlinkInfo.lastOpened}")
    } finally {
      host.dispose()
      Disposer.dispose(registration)
    }
  }

  class FileNode(project: Project, item: PsiFileSystemItem) : ProjectViewNode<PsiFileSystemItem>(project, item)

  /** The data the backend gives an action on a client's project-view selection of [path] (a file or folder in a
   *  project whose one module has the file's parent folder as content root), for a controlling client and a guest. */
  fun projectViewData(path: String) {
    val file = File(path).absoluteFile
    val project = Project("view", file.parent)
    ModuleManager.getInstance(project).modules += Module("main", "${file.parent}/main.iml", listOf(VirtualFile(file.parentFile)))
    for (kind in listOf(ClientKind.REMOTE, ClientKind.GUEST)) {
      val app = ClientAppSession("client-$kind", Protocol("client"), ClientId("client-$kind"), kind)
      val session = object : ClientProjectSession(project, app.clientId) { override val appSession = app }
      val node = FileNode(project, PsiUtilCore.findFileSystemItem(project, VirtualFile(file)) ?: error("no such file: $file"))
      val sink = MapDataSink()
      BackendProjectViewDataProvider().dataSnapshot(sink, MapDataSnapshot(mapOf(
        BackendDataKeys.PROJECT_SESSION to session, BackendDataKeys.PROJECT_VIEW_SELECTION to BackendProjectViewSelection(listOf(node)))))
      println("$kind: file ${sink[CommonDataKeys.VIRTUAL_FILE]?.name}, psi ${sink[LangDataKeys.PSI_ELEMENT]}, module ${sink[PlatformCoreDataKeys.MODULE]?.name}, " +
              "new files go to ${sink[LangDataKeys.IDE_VIEW]?.getDirectories()?.map { it.name }}, " +
              "copy ${sink[PlatformDataKeys.COPY_PROVIDER] != null}, delete ${sink[PlatformDataKeys.DELETE_ELEMENT_PROVIDER]?.javaClass?.simpleName}")
    }
  }

  /** A word of a text file as a documentation target (the host's language here: words). */
  class WordTarget(val word: String) : DocumentationTarget, Pointer<WordTarget> {
    override fun createPointer() = this
    override fun dereference() = this
    override fun computeDocumentation() = DocumentationResult.documentation("'$word': ${word.length} letters")
    override fun computePresentation() = object : TargetPresentation {
      override fun getBackgroundColor() = null
      override fun getIcon() = null
      override fun getPresentableText() = word
      override fun getPresentableTextAttributes() = null
      override fun getContainerText() = null
      override fun getContainerTextAttributes() = null
      override fun getLocationText() = "words"
      override fun getLocationIcon() = null
    }
  }

  /** The backend's quick documentation for a client's editor on [path] at [offset] (words of the file are the
   *  targets; a link names another word), and the hover popup setup that binds it to the protocol (traced). */
  fun hoverDoc(path: String, offset: Int, link: String) = runBlocking {
    val registration = Disposer.newDisposable()
    DocumentationTargetProvider.EP_NAME.getPoint().registerExtension(DocumentationTargetProvider { file, at ->
      val text = file.virtualFile.ioFile.readText()
      val start = text.lastIndexOfAny(charArrayOf(' ', '\n'), (at - 1).coerceAtLeast(0)).let { if (it < 0 || it >= at) 0 else it + 1 }
      listOf(WordTarget(text.substring(start).takeWhile { !it.isWhitespace() }))
    }, registration)
    DocumentationLinkHandler.EP_NAME.getPoint().registerExtension(DocumentationLinkHandler { _, url -> LinkResolveResult.resolvedTarget(WordTarget(url)) }, registration)
    val file = VirtualFile(File(path).absoluteFile)
    val project = Project("docs", file.ioFile.parent)
    val editor = EditorFactory.getInstance().createEditor(EditorFactory.getInstance().getDocument(file), project, file)
    val session = ClientProjectSession(project, ClientId("client"))
    try {
      val id = TextControlId(file.path, 1)
      val found = BackendEditorHost.getInstance(session.appSession).tryGetOwnRemoteEditor(id)
      println("editor of $id: ${found === editor}")
      val host = BackendEditorMouseHoverPopupHost(session)
      val quickDoc = host.getQuickDocSession(found ?: editor, id, offset)
      println("quick doc: ${quickDoc?.initialInfo?.descriptionHtml?.parts?.joinToString("") { it.text }} (${quickDoc?.initialInfo?.locationText})")
      println("link $link: ${quickDoc?.fetchInfoByLink?.startSuspending(LifetimeDefinition(), link)?.descriptionHtml?.parts?.joinToString("") { it.text }}")
      tryBuild("hover popup setup") { Class.forName("com.jetbrains.rdserver.quickDoc.HoverPopupHostSetup") }
    } finally {
      EditorFactory.getInstance().releaseEditor(editor)
      Disposer.dispose(registration)
    }
  }

  /** The backend's editor states for a client and its undo spy on a project (both traced: their string tables are
   *  empty in the source). */
  fun editorSync() {
    tryBuild("editor states") { Class.forName("com.jetbrains.rdserver.editors.BackendEditorHostKtKt") }
    tryBuild("undo spy") { com.jetbrains.rdserver.undo.BackendUndoSpy(Project("undo", null)) }
  }

  /** The backend's log collection (traced: its file's string table is empty in the source). */
  fun diagnosticsLogs() = runBlocking {
    tryBuild("backend log archive") { com.jetbrains.rdserver.diagnostics.collectLogsBackend(null, false) }
  }

  /** The host's settings page [pageName] offered to a client, the client's remote page for it, and the host-label dropdown. */
  fun remoteSettings(pageName: String, hostName: String) {
    val project = Project("settings", null)
    val registration = Disposer.newDisposable()
    val page = object : ConfigurableWithId {
      override fun getId() = "page.$pageName"
      override fun getDisplayName() = pageName
      override fun createComponent() = JPanel().apply { add(JCheckBox(pageName, true)) }
    }
    ConfigurableExtensionPointUtil.PROJECT_CONFIGURABLE.getPoint().registerExtension(ConfigurableEP("tools", true) { page }, registration)
    val session = ClientAppSession("client", Protocol("client"), ClientId("client"), ClientKind.REMOTE)
    val lifetime = LifetimeDefinition()
    try {
      println("host pages: " + ConfigurableExtensionPointUtil.getConfigurables(project, true).map { it.displayName })
      tryBuild("backend settings host") { BackendRemoteSettingsHost(lifetime, project, session).bind() }
      tryBuild("thin-client settings page") { Class.forName("com.jetbrains.thinclient.options.ThinClientRemoteConfigurable") }
      val presentation = Presentation(hostName)
      tryBuild("host-label dropdown") { HostLabelDropdown(UnattendedHostMenuLabelAction(), "MainToolbar", presentation) }
    } finally {
      lifetime.terminate()
      Disposer.dispose(registration)
    }
  }
}
