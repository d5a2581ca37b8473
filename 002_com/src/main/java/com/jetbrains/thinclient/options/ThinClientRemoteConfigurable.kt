/*
 * Shows a settings page whose content lives on a remote backend inside the local settings dialog.
 * createComponent returns a loading panel and registers a ConfigurableModel in the remote settings
 * session. requestContent and requestTopComponent then ask the backend for the page body and an
 * optional top component, and fill the panels when the models arrive. Apply, reset and
 * modification checks are forwarded as signals on that model. All subscriptions and Swing
 * disposables hang off one nested lifetime, and a shared transfer cache keeps loaded views alive
 * until the dispose-if-possible methods can remove them.
 */
package com.jetbrains.thinclient.options

import com.intellij.ide.IdeBundle
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.options.ex.HierarchicalConfigurable
import com.intellij.openapi.options.ex.Weighted
import com.intellij.openapi.options.newEditor.ConfigurableMarkerProvider
import com.intellij.openapi.options.newEditor.ConfigurableProjectProvider
import com.intellij.openapi.options.newEditor.ExternalUpdateRequest
import com.intellij.openapi.options.newEditor.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.AncestorListenerAdapter
import com.intellij.ui.ComponentUtil
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBLoadingPanel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.codeWithMe.model.BeControlConfigurableComponentContent
import com.jetbrains.codeWithMe.model.ConfigurableChild
import com.jetbrains.codeWithMe.model.ConfigurableComponent
import com.jetbrains.codeWithMe.model.ConfigurableComponentContent
import com.jetbrains.codeWithMe.model.ConfigurableInfo
import com.jetbrains.codeWithMe.model.ConfigurableModel
import com.jetbrains.codeWithMe.model.EmptyConfigurableComponentContent
import com.jetbrains.codeWithMe.model.RemoteSettingsSession
import com.jetbrains.codeWithMe.model.TopComponentControllerModel
import com.jetbrains.codeWithMe.model.TopComponentModel
import com.jetbrains.rd.platform.toProject
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.put
import com.jetbrains.rd.util.reactive.adviseOnce
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rdclient.protocol.IPermittedModalities
import org.jetbrains.annotations.Contract
import java.awt.BorderLayout
import java.awt.Component
import java.awt.event.ActionListener
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.SwingConstants
import javax.swing.event.AncestorEvent

/**
 * Order of use: createComponent must run before requestContent or requestTopComponent, because
 * both read myConfigurableModel and throw IllegalStateException while it is null.
 */
internal open class ThinClientRemoteConfigurable(
  private val settingsSession: RemoteSettingsSession,
  private val session: ClientAppSession,
  private val configurableInfo: ConfigurableInfo,
) : HierarchicalConfigurable, Weighted, Configurable.TopComponentProvider, Configurable.VariableProjectAppLevel, ConfigurableProjectProvider,
    ConfigurableMarkerProvider, Configurable.NoScroll, Configurable.NoMargin, Configurable.ClassCastChecker, SearchableConfigurable, RemoteConfigurableMarker {

  /**
   * Created once per instance. Terminating it in disposeUIResources ends every subscription,
   * disposable and model registration made with mySwingComponentLifetime.
   */
  private val mySwingComponentLifetimeDefinition: LifetimeDefinition
  private val mySwingComponentLifetime: Lifetime
    get() = mySwingComponentLifetimeDefinition.lifetime

  init {
    // Nested under the settings manager of this client session, so this lifetime also ends when
    // that parent lifetime ends.
    mySwingComponentLifetimeDefinition = ThinClientRemoteSettingsManager.getInstance(session).defineNestedLifetime()
  }

  private var myConfigurableModel: ConfigurableModel? = null
  private var myLoadingPanel: JBLoadingPanel? = null

  /**
   * Content received from the server; null until it is loaded or after it has been disposed.
   */
  private var myLoadingPanelContent: JComponent? = null

  private var isLoadingPanelVisible: Boolean = false

  private var myTopComponent: JComponent? = null
  /**
   * Lazy, so the panel is created only if the configurable reports itself as a top component
   * provider. Otherwise it stays null, and getCenterComponent and the top component handler throw
   * IllegalStateException.
   */
  private val myTopComponentPanel: Lazy<JPanel?> = lazy { if (isAvailable()) JPanel(BorderLayout()) else null }
  /**
   * Kept up to date by the ancestor listener added in createComponent. While true,
   * disposeTopComponentIfPossible leaves the top component in place.
   */
  private var isTopComponentPanelVisible: Boolean = false
  private var localTopComponentController: Configurable.TopComponentController? = null
  private var remoteTopComponentControllerModel: TopComponentControllerModel? = null
  /**
   * Guards tryToLinkRemoteTopComponentController against subscribing twice. It is reset when the
   * top component is disposed and when the lifetime ends, so a later pair of controllers can be
   * linked again.
   */
  private var isRemoteTopComponentControllerLinked = false

  private var overriddenId: String? = null

  /** @see overrideParentId */
  private var overriddenParentId: String? = null

  /**
   * References to [myLoadingPanelContent] and [myTopComponent] in this cache, prevents the UI components from being disposed.
   * This cache allows reusing the components when they can be transferred to another container without any loading.
   */
  val directTransferComponentsCache = ThinClientRemoteSettingsManager.getInstance(session).getDirectTransferComponentsCache(project)

  /**
   * Runs only when the lifetime ends. It drops the views from the shared cache so the cache no
   * longer holds them alive.
   */
  init {
    mySwingComponentLifetime.onTermination {
      LOG.trace(decodeString(-1831965390 - 11544, 1831965390 - 2356, 12083574979347L.toInt()) + id)
      myLoadingPanelContent?.let { directTransferComponentsCache.remove(it) }
      myTopComponent?.let { directTransferComponentsCache.remove(it) }
      isRemoteTopComponentControllerLinked = false
    }
  }

  /**
   * Overrides the id returned by [getId].
   */
  fun overrideId(newId: String) {
    overriddenId = newId
  }

  /**
   * Overrides the parent id returned by [getParentId].
   */
  fun overrideParentId(newParentId: String) {
    overriddenParentId = newParentId
  }

  /**
   * An override set through overrideId wins. For example, with overriddenId null and
   * configurableInfo.id "a", the result is "a".
   */
  override fun getId(): String = overriddenId ?: configurableInfo.id

  override fun createComponent(): JComponent? {
    // Lets protocol messages be pumped under the current modality, so backend replies can arrive
    // while the settings dialog is modal.
    IPermittedModalities.getInstance().allowPumpProtocolUnderCurrentModality()

    // Its disposable is nested in the swing lifetime, so the panel is disposed together with
    // everything else this instance owns.
    val loadingPanel = JBLoadingPanel(
      BorderLayout(),
      mySwingComponentLifetime.createNestedDisposable()
    )
    loadingPanel.name = decodeString(-1942064190 + 35036, 1942064190 - 6133, 7539609634717L.toInt())
    myLoadingPanel = loadingPanel
    loadingPanel.startLoading()
    // Tracks whether the loading panel is attached to a visible hierarchy.
    // disposeContentComponentIfPossible reads this flag and skips disposal while it is true.
    loadingPanel.addAncestorListener(object : AncestorListenerAdapter() {
      override fun ancestorAdded(event: AncestorEvent) {
        isLoadingPanelVisible = true
      }

      override fun ancestorRemoved(event: AncestorEvent) {
        isLoadingPanelVisible = false
      }
    })
    if (isAvailable()) {
      myTopComponentPanel.value?.addAncestorListener(object : AncestorListenerAdapter() {
        override fun ancestorAdded(event: AncestorEvent) {
          isTopComponentPanelVisible = true
        }

        override fun ancestorRemoved(event: AncestorEvent) {
          isTopComponentPanelVisible = false
        }
      })
    }

    // The model is keyed by the original configurableInfo.id, not by getId, so an id override does
    // not change which backend configurable is addressed.
    val myConfigurableModel = ConfigurableModel(configurableInfo.id)
    // Each change of the remote modified flag asks the settings editor, through the message bus,
    // to refresh this configurable's modified state.
    myConfigurableModel.isModified.advise(mySwingComponentLifetime) {
      ApplicationManager.getApplication().messageBus.syncPublisher(ExternalUpdateRequest.TOPIC).requestUpdate(this@ThinClientRemoteConfigurable)
    }
    this.myConfigurableModel = myConfigurableModel
    // Registering the model under the swing lifetime removes it from the session map again when
    // the lifetime terminates.
    settingsSession.configurablesModels.put(mySwingComponentLifetime, configurableInfo.id, myConfigurableModel)

    return loadingPanel
  }

  internal fun requestContent() {
    val configurableModel = myConfigurableModel ?: throw IllegalStateException()
    // Returns early if a request is already pending or loaded. disposeContentComponentIfPossible
    // clears the property back to null, which allows a new request afterwards.
    if (configurableModel.contentComponent.value != null) return
    val contentComponent = ConfigurableComponent()
    // adviseOnce reacts to the first content value only. A backend control becomes a view, empty
    // content gets the local fallback page, and any other content type throws.
    contentComponent.content.adviseOnce(mySwingComponentLifetime) { contentModel ->
      val view: JComponent = when (contentModel) {
        is BeControlConfigurableComponentContent -> {
          contentModel.beControl.getView(mySwingComponentLifetime)
        }

        is EmptyConfigurableComponentContent -> {
          createDefaultContent()
        }

        else -> {
          throw IllegalStateException(decodeString(147846960 - 56991, -147846960 + 34513, 51655423878021L.toInt()) + contentModel.javaClass)
        }
      }
      LOG.trace(decodeString(147846960 - 56992, 147846960 - 38113, 51655423878021L.toInt()) + this.id)
      // Puts the view at the front of the shared cache and registers
      // disposeContentComponentIfPossible as the callback for this entry.
      directTransferComponentsCache.putAsFirst(view) {
        disposeContentComponentIfPossible()
      }
      setLoadedContent(myLoadingPanel ?: throw IllegalStateException(), view)
    }
    // Setting the property is what sends the request, so the handler above has to be subscribed
    // first or the first reply could be missed.
    configurableModel.contentComponent.set(contentComponent)
  }

  internal fun requestTopComponent() {
    val configurableModel = myConfigurableModel ?: throw IllegalStateException()
    // Same guard as in requestContent. disposeTopComponentIfPossible resets it to null so the top
    // component can be requested again.
    if (configurableModel.topComponentModel.value != null) return
    val topComponentModel = TopComponentModel()
    topComponentModel.topComponent.adviseOnce(mySwingComponentLifetime) { controlModel ->
      val view = controlModel.getView(mySwingComponentLifetime)
      myTopComponent = view
      LOG.trace(decodeString(-1364045490 - 48713, -1364045490 - 47694, 133759530592278L.toInt()) + this.id)
      directTransferComponentsCache.putAsFirst(view) {
        disposeTopComponentIfPossible()
      }
      // Throws if the panel is null, which happens when the configurable is not a top component
      // provider.
      myTopComponentPanel.value?.apply {
        add(view, decodeString(-1364045490 - 48693, -1364045490 - 34170, 133759530592278L.toInt()))
        revalidate()
      } ?: throw IllegalStateException(decodeString(-1364045490 - 48712, -1364045490 - 38268, 133759530592278L.toInt()))
    }
    // The remote controller can arrive before or after getCenterComponent supplies the local one.
    // Both paths call the same link method, so whichever arrives second completes the link.
    topComponentModel.topComponentControllerModel.adviseOnce(mySwingComponentLifetime) {
      remoteTopComponentControllerModel = it
      tryToLinkRemoteTopComponentController()
    }
    configurableModel.topComponentModel.set(topComponentModel)
  }

  private fun setLoadedContent(loadingPanel: JBLoadingPanel, component: JComponent) {
    // Stops the loading indicator before the view is added, so the view is shown in its place.
    loadingPanel.stopLoading()
    myLoadingPanelContent = component
    loadingPanel.add(component, decodeString(-1569038970 + 16561, -1569038970 + 19810, 105060764050743L.toInt()))
    component.revalidate()
  }

  /**
   * Reverses setLoadedContent: detaches the view from the panel's content panel and starts the
   * loading indicator again until new content is set.
   */
  private fun removeLoadedContent(loadingPanel: JBLoadingPanel) {
    val contentToRemove = myLoadingPanelContent
    if (contentToRemove != null) {
      myLoadingPanel?.contentPanel?.remove(contentToRemove)
    }
    myLoadingPanelContent = null
    loadingPanel.startLoading()
  }

  /**
   * If onscreen content is missing from the remote end, display some default information instead
   */
  private fun createDefaultContent(): JComponent {
    val stringKey = 32593104580576L.toInt()
    val panel = BorderLayoutPanel()
    panel.border = JBUI.Borders.empty(11, 16, 16, 16)

    val children = configurableInfo.children
    // With no children the page is a single centered message with a preferred size of 800 by 600.
    // It is returned without a scroll pane.
    if (children.isNullOrEmpty()) {
      val message = IdeBundle.message(decodeString(1402186860 + 43125, 1402186860 + 24235, stringKey))
      panel.add(decodeString(1402186860 + 43139, 1402186860 + 24502, stringKey), JLabel(message, SwingConstants.CENTER))
      panel.preferredSize = JBUI.size(800, 600)
      return panel
    }

    // Falls back to the display name when the backend sends no description.
    val description = configurableInfo.description ?: configurableInfo.displayName
    panel.addToTop(JLabel(description))
    val inner = JPanel()
    inner.layout = BoxLayout(inner, BoxLayout.Y_AXIS)
    // A 10 pixel gap separates the description label from the first link.
    inner.add(Box.createVerticalStrut(10))
    panel.add(inner, decodeString(1402186860 + 43139, 1402186860 + 24502, stringKey))

    for (item in children) {
      // Items that are not ConfigurableChild are skipped, so they get no link.
      val child = item as? ConfigurableChild ?: continue
      val destination = ActionListener { _ ->
        // Navigate to the locally registered configurable of the child
        val configurable = ThinClientRemoteSettingsConfigurationGroupsHelper
          .getInstance(session)
          .getConfigurableFromId(project, child.id)

        // When the child id has no locally registered configurable, the click only logs a warning
        // and changes nothing.
        if (configurable == null) {
          val warnKey = 93936025496368L.toInt()
          LOG.warn(decodeString(-795725970 - 40768, 795725970 + 28478, warnKey) + child.id +
                   decodeString(-795725970 - 40767, 795725970 + 37343, warnKey))
          return@ActionListener
        }

        // Selects the child in the settings editor that encloses this panel. If the panel is not
        // inside a SettingsEditor, nothing happens.
        ComponentUtil.getParentOfType(SettingsEditor::class.java, panel)?.select(configurable)
      }
      val link = ActionLink(child.displayName, destination)
      link.border = JBUI.Borders.empty(1, 17, 3, 1)
      inner.add(link)
    }

    val pane = ScrollPaneFactory.createScrollPane(panel, true)
    // Horizontal scrolling is turned off, so the content is fitted to the available width instead.
    pane.horizontalScrollBarPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
    return pane
  }

  /**
   * Fires a backend check first and then returns the currently known flag. The answer may arrive
   * later, through the isModified subscription and an editor update. Before createComponent has
   * run, the result is false.
   */
  override fun isModified(): Boolean {
    myConfigurableModel?.checkIsModified?.fire()
    return myConfigurableModel?.isModified?.value ?: false
  }

  /**
   * Does nothing until createComponent has created the model.
   */
  override fun apply() {
    myConfigurableModel?.apply?.fire(Unit)
  }

  override fun reset() {
    // Reset only once the content has been loaded
    val model = myConfigurableModel ?: return
    // Continues only when a content component has been requested and its content property already
    // holds a ConfigurableComponentContent value.
    val contentModel = model.contentComponent.value as? ConfigurableComponent ?: return
    val content = contentModel.content?.valueOrNull as? ConfigurableComponentContent ?: return
    model.reset?.fire(Unit)
  }

  override fun disposeUIResources() {
    // Ends the swing lifetime. This runs the termination handler set up in the init block and
    // removes all subscriptions and model registrations.
    mySwingComponentLifetimeDefinition.terminate()
  }

  @Contract(pure = true)
  override fun getDisplayName(): @NlsContexts.ConfigurableName String = configurableInfo.displayName

  override fun getParentId(): String? = overriddenParentId ?: configurableInfo.parentId

  /**
   * A non-null child produces a wrapper that combines this configurable with the child, while this
   * instance itself is not changed. A null child returns this.
   */
  override fun addChild(configurable: Configurable?): HierarchicalConfigurable {
    return if (configurable != null) {
      ThinClientCompositeConfigurableWrapper(this, configurable)
    } else {
      this
    }
  }

  /**
   * Taken from the backend metadata. It decides whether myTopComponentPanel is ever created.
   */
  override fun isAvailable(): Boolean = configurableInfo.isTopComponentProvider

  override fun getCenterComponent(controller: Configurable.TopComponentController): Component {
    // Stores the editor's controller so it can be linked once the remote controller model has
    // arrived.
    localTopComponentController = controller
    tryToLinkRemoteTopComponentController()
    return myTopComponentPanel.value ?: throw IllegalStateException()
  }

  private fun tryToLinkRemoteTopComponentController() {
    val localController = localTopComponentController ?: return
    val remoteController = remoteTopComponentControllerModel ?: return
    // Links only once while the flag stays set. Afterwards the remote left component, progress
    // state and project visibility are mirrored onto the local controller for as long as the
    // lifetime lasts.
    if (isRemoteTopComponentControllerLinked) return
    isRemoteTopComponentControllerLinked = true
    remoteController.leftComponent.advise(mySwingComponentLifetime) {
      // A null remote component clears the local left component, because the safe call passes null
      // on.
      localController.setLeftComponent(it?.getView(mySwingComponentLifetime))
    }
    remoteController.showProgress.advise(mySwingComponentLifetime) {
      localController.showProgress(it)
    }
    remoteController.showProject.advise(mySwingComponentLifetime) {
      localController.showProject(it)
    }
  }

  /**
   * Disposes the loaded content unless it is still kept in [directTransferComponentsCache] or the loading panel is visible.
   */
  internal fun disposeContentComponentIfPossible() {
    // Nothing to dispose if no content has been loaded.
    val currentComponent = myLoadingPanelContent ?: return
    if (directTransferComponentsCache.contains(currentComponent)) return
    // A visible panel keeps its content, so the page shown to the user is never emptied.
    if (isLoadingPanelVisible) return
    LOG.trace(decodeString(804769800 - 4614, 804769800 + 9376, 83450409796872L.toInt()) + this.id)
    myLoadingPanel?.let(this::removeLoadedContent)
    myLoadingPanelContent = null
    // Clearing the property tells the backend the component is gone and lets requestContent ask
    // for it again.
    myConfigurableModel?.contentComponent?.set(null)
  }

  internal fun disposeTopComponentIfPossible() {
    val currentComponent = myTopComponent ?: return
    if (directTransferComponentsCache.contains(currentComponent)) return
    // Mirrors the content check: cached or visible top components are kept.
    if (isTopComponentPanelVisible) return
    LOG.trace(decodeString(590601420 - 14938, -590601420 + 3150, 52561219180921L.toInt()) + this.id)
    myTopComponent?.let {
      myTopComponentPanel.value?.remove(it)
    }
    myTopComponent = null
    myConfigurableModel?.topComponentModel?.set(null)
    // The next top component model brings a new remote controller, so the link has to be made
    // again.
    isRemoteTopComponentControllerLinked = false
  }

  override fun getWeight(): Int = configurableInfo.weight

  /**
   * Project level exactly when the backend supplies a project id. getProject resolves that id to a
   * local Project.
   */
  override fun isProjectLevel(): Boolean = configurableInfo.projectId != null

  override fun getProject(): Project? {
    val projectId = configurableInfo.projectId ?: return null
    return projectId.toProject()
  }

  private var markerText: String? = null

  override fun getMarkerText() = markerText

  override fun setMarkerText(text: String?) {
    markerText = text
  }

  /**
   * Compares fully qualified class names as strings. It is true only for the exact class the
   * backend reported, not for its supertypes.
   */
  override fun <T : Any?> tryToCast(type: Class<T>): Boolean {
    return configurableInfo.className == type.name
  }

  companion object {
    // Tables used to unmask the string constants of this class
    private val SEGMENT_MASK = intArrayOf(86, 42, 52, 97, 51, 43, 39)
    private val FIRST_CHAR_OFFSET = intArrayOf(
      179, 164, 14, 253, 193, 2, 170, 26, 187, 78,
      136, 238, 156, 151, 79, 183, 94, 44, 4, 56,
      168, 237, 254, 95, 104, 21, 138, 47, 166, 119,
      147, 186, 135, 64, 196, 169, 149, 46, 241, 123,
      141, 153, 201, 167, 8, 132, 43, 219, 0, 67,
      13, 74, 130, 102, 203, 106, 223, 96, 174, 205,
      248, 211, 182, 239, 83, 190, 192, 199, 189, 87,
      19, 69, 139, 49, 82, 204, 191, 214, 218, 150,
      215, 71, 9, 18, 35, 137, 118, 202, 224, 65,
      143, 23, 159, 172, 86, 240, 131, 195, 42, 234,
      38, 54, 114, 144, 91, 60, 225, 155, 109, 89,
      16, 125, 90, 243, 236, 171, 198, 134, 208, 221,
      37, 250, 108, 249, 181, 232, 162, 20, 121, 3,
      70, 40, 117, 216, 229, 45, 126, 32, 244, 107,
      160, 255, 68, 231, 188, 233, 245, 66, 217, 53,
      145, 252, 97, 115, 128, 52, 133, 161, 50, 58,
      120, 41, 17, 39, 99, 88, 251, 222, 209, 51,
      55, 113, 22, 59, 140, 5, 112, 184, 28, 207,
      27, 34, 80, 194, 76, 230, 98, 24, 242, 124,
      235, 173, 15, 152, 62, 6, 175, 200, 85, 84,
      101, 75, 163, 226, 61, 180, 212, 210, 206, 92,
      110, 25, 157, 178, 63, 176, 100, 116, 1, 142,
      165, 57, 246, 103, 36, 127, 31, 146, 197, 148,
      185, 29, 10, 48, 122, 12, 177, 7, 81, 228,
      220, 11, 30, 129, 73, 77, 158, 154, 213, 93,
      227, 33, 111, 72, 105, 247
    )

    /**
     * Both arrays have 27 slots. encodedStrings holds the masked text and decodedStrings caches
     * the results of decodeString by the same slot.
     */
    private val encodedStrings = arrayOfNulls<String>(27)
    private val decodedStrings = arrayOfNulls<String>(27)

    init {
      // After the first entry, each entry is preceded by its length; the second part is unmasked with another key
      var data = ""
      var entryLength = 15
      var entryKey = 125
      var secondPart = false
      var position = 0
      var count = 0
      while (true) {
        // Each character is XORed with the entry key combined with the rotating segment mask, and
        // the result is interned into the next free slot.
        val chars = data.substring(position, position + entryLength).toCharArray()
        for (j in chars.indices) {
          chars[j] = (chars[j].code xor (entryKey xor SEGMENT_MASK[j % 7])).toChar()
        }
        encodedStrings[count++] = String(chars).intern()
        position += entryLength
        if (position < data.length) {
          // The character after an entry gives the length of the next entry. The second pass
          // starts over with its own first length and key.
          entryLength = data[position].code
          position++
          continue
        }
        if (secondPart) break
        data = ""
        entryLength = 8
        entryKey = 23
        secondPart = true
        position = 0
      }
    }

    private val LOG = Logger.getInstance(ThinClientRemoteConfigurable::class.java)

    private fun decodeString(index: Int, seed: Int, key: Int): String {
      // Only the low 16 bits are kept, and the result must fall within 0 to 26 to address the 27
      // slots.
      val slot = (index xor key xor 0xfffffb06.toInt()) and 0xffff
      // Results are cached, so each slot is decoded at most once and later calls return the
      // interned string directly.
      decodedStrings[slot]?.let { return it }
      val chars = encodedStrings[slot]!!.toCharArray()
      // The first character, masked to a byte, picks an offset that is subtracted from both
      // starting keys.
      val offset = FIRST_CHAR_OFFSET[chars[0].code and 0xff]
      val mixed = seed xor key
      // Keys wrap into 0 to 255. For example, a low byte of 10 with an offset of 30 gives -20,
      // which becomes 236.
      var evenKey = (mixed and 0xff) - offset
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - offset
      if (oddKey < 0) oddKey += 256
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          // Even and odd positions use separate keys. After each character, its key is rotated
          // right by 3 within a byte and XORed with the decoded character, so every key depends on
          // the characters before it.
          evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[j].code) and 0xff
        } else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      val result = String(chars).intern()
      decodedStrings[slot] = result
      return result
    }
  }
}
