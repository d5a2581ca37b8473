/*
 * Publishes one remote settings session for a client app session and an optional project into the
 * protocol's remote settings model, and serves the client's requests against the backend's
 * configurables. bind() creates the first session on the EDT and subscribes to plugin load and
 * unload events. Each event goes through requestRefresh, which merges repeated requests and
 * rebuilds the session only after the client marks the old one disposable. Within a session, each
 * configurable's Swing component is created on demand, cached in initializedConfigurables and
 * transferred to the client as a control. Apply, reset and modification checks run under the local
 * client id, and log and bundle text comes from masked string tables that are decoded lazily and
 * cached in the companion.
 */
package com.jetbrains.rdserver.options

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.DataManager
import com.intellij.ide.plugins.DynamicPluginListener
import com.intellij.ide.plugins.IdeaPluginDescriptor
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableGroup
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.options.UnnamedConfigurable
import com.intellij.openapi.options.ex.ConfigurableCardPanel
import com.intellij.openapi.options.ex.Settings
import com.intellij.openapi.options.newEditor.SettingsTreeView
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.openapi.util.text.HtmlChunk
import com.jetbrains.codeWithMe.model.BeControlConfigurableComponentContent
import com.jetbrains.codeWithMe.model.ConfigurableComponent
import com.jetbrains.codeWithMe.model.ConfigurableModel
import com.jetbrains.codeWithMe.model.EmptyConfigurableComponentContent
import com.jetbrains.codeWithMe.model.RemoteSettingsModel
import com.jetbrains.codeWithMe.model.RemoteSettingsSession
import com.jetbrains.codeWithMe.model.RemoteSettingsSessionKey
import com.jetbrains.codeWithMe.model.TopComponentControllerModel
import com.jetbrains.codeWithMe.model.TopComponentModel
import com.jetbrains.codeWithMe.model.remoteSettingsModel
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.platform.rdProjectId
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.viewNotNull
import com.jetbrains.rdserver.SplitBackendBundle
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.lux.util.createDirectTransferComponent
import java.awt.Component
import java.util.IdentityHashMap
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JPanel
import javax.swing.SwingUtilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.concurrency.Promise

/**
 * Every subscription, coroutine and data provider created here is bounded by lifetime; session
 * decides whether a real or an empty settings session is published and is the target of every
 * direct component transfer.
 */
class BackendRemoteSettingsHost(
  private val lifetime: Lifetime,
  private val project: Project?,
  private val session: ClientAppSession
) {
  /**
   * One key per host, built from the project's id or from null when there is no project, so this
   * host owns exactly one entry in remoteSettingsSessions.
   */
  private val key = RemoteSettingsSessionKey(project?.rdProjectId)
  /**
   * True while a refresh coroutine is queued but has not started, so that bursts of plugin events
   * collapse into one refresh.
   */
  private val isRefreshRequested = AtomicBoolean(false)
  /**
   * Configurables are matched by reference, not by equals; a stored null value looks the same as a
   * missing entry, so getComponent tries creation again for such configurables.
   */
  private val initializedConfigurables = IdentityHashMap<Configurable, JComponent?>()

  /**
   * Read through the session's protocol on each access rather than being held in a field.
   */
  private val model: RemoteSettingsModel
    get() = session.protocol.remoteSettingsModel

  /**
   * With createIfNeeded false, a configurable whose component was never built yields null, so
   * lookups made through Settings do not force UI creation.
   */
  private fun getComponent(configurable: Configurable, createIfNeeded: Boolean): JComponent? {
    initializedConfigurables[configurable]?.let {
      return it
    }
    if (!createIfNeeded) return null
    val component = ConfigurableCardPanel.createConfigurableComponent(configurable)
    initializedConfigurables[configurable] = component
    return component
  }

  /**
   * Disposes the UI of every configurable whose component was requested in this dialog round, then
   * empties the cache so that the next round builds fresh components.
   */
  private fun disposeComponents() {
    for (configurable in initializedConfigurables.keys) {
      configurable.disposeUIResources()
    }
    initializedConfigurables.clear()
  }

  /**
   * The returned Job covers session creation followed by the listener subscription; the message
   * bus connection is disposed through a disposable nested in lifetime.
   */
  fun bind(): Job {
    val daemonScope = lifetime.coroutineScope
    return daemonScope.launch {
      // The reactive map is written on the EDT, while createNewSession itself moves its work to
      // the Default dispatcher.
      withContext(Dispatchers.EDT) {
        model.remoteSettingsSessions[key] = createNewSession()
      }
      ApplicationManager.getApplication().messageBus
        .connect(lifetime.createNestedDisposable())
        .subscribe(DynamicPluginListener.TOPIC, object : DynamicPluginListener {
          // Loading and unloading both change the set of available configurables, so both request
          // a rebuild.
          override fun pluginLoaded(pluginDescriptor: IdeaPluginDescriptor) {
            requestRefresh()
          }

          override fun pluginUnloaded(pluginDescriptor: IdeaPluginDescriptor, isUpdate: Boolean) {
            requestRefresh()
          }
        })
    }
  }

  /**
   * compareAndSet lets only the first caller launch. Example: three plugin events arriving before
   * the EDT runs produce one coroutine. The flag is cleared before refreshing, so an event that
   * arrives during the refresh schedules another pass.
   */
  private fun requestRefresh() {
    if (!isRefreshRequested.compareAndSet(false, true)) return
    lifetime.coroutineScope.launch(Dispatchers.EDT) {
      isRefreshRequested.set(false)
      refreshRemoteSettingsModel()
    }
  }

  /**
   * Four cases. With no session, or with one the client allows to dispose, a new session replaces
   * it. With a live session not yet marked, it is marked plannedToDispose and watched, and
   * requestRefresh runs again once canBeDisposed turns true, which then takes the replace branch.
   * With one already marked, nothing happens because its watcher is pending.
   */
  private suspend fun refreshRemoteSettingsModel() {
    val session = model.remoteSettingsSessions[key]

    if (session == null) {
      LOG.trace(decodeString(-153470317, 153476596, 22887727259186L.toInt()))
      model.remoteSettingsSessions[key] = createNewSession()
    }
    else if (session.canBeDisposed.value) {
      LOG.trace(decodeString(-153470316, 153470083, 22887727259186L.toInt()))
      model.remoteSettingsSessions[key] = createNewSession()
    }
    else if (!session.plannedToDispose.value) {
      LOG.trace(decodeString(-153470315, 153462496, 22887727259186L.toInt()))
      session.plannedToDispose.set(true)
      // This subscription lasts for the whole host lifetime, not for the session being watched.
      session.canBeDisposed.advise(lifetime) { canBeDisposed ->
        LOG.trace(decodeString(-568614014, 568598009, 29063475087156L.toInt()) + canBeDisposed)
        if (canBeDisposed) {
          LOG.trace(decodeString(-568614013, -568596618, 29063475087156L.toInt()))
          requestRefresh()
        }
      }
    }
    else {
      LOG.trace(decodeString(-153470314, -153467205, 22887727259186L.toInt()))
    }
  }

  /**
   * A client that is not the controller gets a session with no configurables and no groups, and
   * none of the handlers below are attached.
   */
  private suspend fun createNewSession(): RemoteSettingsSession = withContext(Dispatchers.Default) {
    if (!session.isController) {
      return@withContext RemoteSettingsSession(emptyList(), emptyList())
    }
    // The storage supplies the configurable and group descriptions sent to the client, plus the
    // lookup from configurable id back to the configurable.
    val configurablesStorage = BackendConfigurablesStorage(project)
    val newSession = RemoteSettingsSession(configurablesStorage.configurablesInfos, configurablesStorage.groupInfos)

    // Collects every configurable for which the client opened a model in this session; on apply,
    // only these are checked for modification.
    val probablyChangedConfigurables = mutableSetOf<UnnamedConfigurable>()

    // Shared by apply and cancel so that both end the dialog round with no tracked configurables
    // and no cached UI.
    fun cleanupOnDialogClose() {
      probablyChangedConfigurables.clear()
      disposeComponents()
    }

    // A single unnamed group that wraps all the storage's configurables, used both by the Settings
    // object and by the spotlights manager.
    val group = object : ConfigurableGroup {
      override fun getDisplayName(): String = ""

      override fun getConfigurables(): Array<Configurable> = configurablesStorage.configurables.toTypedArray()
    }
    val groups = listOf(group)
    // Selection is not supported. The lookup for initialized UI goes through getComponent, so it
    // shares this host's cache, and it returns the configurable itself even when no component
    // exists.
    val mySettings = object : Settings(groups) {
      override fun selectImpl(configurable: Configurable?): Promise<in Any> = throw UnsupportedOperationException()

      override fun getConfigurableWithInitializedUiComponentImpl(configurable: Configurable,
                                                                 initializeUiComponentIfNotYet: Boolean): Configurable? {
        getComponent(configurable, initializeUiComponentIfNotYet)
        return configurable
      }
    }

    // Exposes the settings object to the transferred components through the data context
    val dataContextPanel = JPanel()

    // The provider is registered only while lifetime is alive and is removed when lifetime ends;
    // it answers Settings.KEY alone and returns null for every other data key.
    lifetime.bracketIfAlive(
      {
        DataManager.registerDataProvider(dataContextPanel) { if (Settings.KEY.`is`(it)) mySettings else null }
      },
      { DataManager.removeDataProvider(dataContextPanel) }
    )

    // Apply writes the modified configurables first and only then disposes their UI; cancel only
    // disposes.
    newSession.apply.advise(lifetime) {
      applyChangesIfNeed(probablyChangedConfigurables)
      cleanupOnDialogClose()
    }
    newSession.cancel.advise(lifetime) { cleanupOnDialogClose() }

    // The spotlights manager is built on first use, when the first content component is created,
    // not when the session is created.
    val spotlightsManager = lazy {
      BackendSpotlightsManager(project, listOf(group),
                               newSession, lifetime, lifetime.coroutineScope)
    }

    // Each entry the client adds gets its own lifetime, which ends when the entry is removed; an
    // id that the storage does not know produces an error shown in place of the settings page.
    newSession.configurablesModels.view(lifetime) { configurableModelLifetime, configurableId, configurableModel ->
      val configurable = configurablesStorage.getConfigurable(configurableId)
      if (configurable != null) {
        probablyChangedConfigurables.add(configurable)
        initConfigurableModel(configurableModel, configurable, configurableModelLifetime, spotlightsManager, dataContextPanel)
      }
      else {  // Print a helpful message.
        showConfigurableNotFoundError(configurableId, configurableModel, configurableModelLifetime)
      }
    }

    // Logged after all handlers are wired and just before the session is returned for publication.
    LOG.trace(NewSessionStrings.decodeString(1516365031, 1516349778, 70526141607435L.toInt()))
    newSession
  }

  /**
   * The component is built eagerly under the local client id, before any handler is attached, so
   * that every later apply, reset or content request uses the same cached instance. A
   * ConfigurationException from apply is logged and shown in a dialog; other exceptions are not
   * caught here.
   */
  private fun initConfigurableModel(
    configurableModel: ConfigurableModel,
    configurable: Configurable,
    configurableModelLifetime: Lifetime,
    spotlightsManager: Lazy<BackendSpotlightsManager>,
    dataContextPanel: JComponent
  ) {
    val configurableComponent: JComponent? = ClientId.withExplicitClientId(ClientId.localId) {
      getComponent(configurable, true)
    }

    configurableModel.apply.advise(configurableModelLifetime) {
      try {
        ClientId.withExplicitClientId(ClientId.localId) {
          configurable.apply()
        }
      }
      catch (e: ConfigurationException) {
        LOG.warn(e)
        showOnApplyExceptionMessage(e, configurable)
      }
    }
    configurableModel.reset.advise(configurableModelLifetime) {
      ClientId.withExplicitClientId(ClientId.localId) {
        configurable.reset()
      }
    }
    // The client only signals a check, and the result is computed on the backend and pushed back
    // through isModified.
    configurableModel.checkIsModified.advise(configurableModelLifetime) {
      configurableModel.isModified.set(ClientId.withExplicitClientId(ClientId.localId) { configurable.isModified })
    }
    // Each non-null content component model the client sets gets its own lifetime, which bounds
    // the transferred control and the spotlight painter.
    configurableModel.contentComponent.viewNotNull(configurableModelLifetime) { contentComponentModelLifetime, contentComponentModel ->
      createComponent(contentComponentModel, configurable, configurableComponent, contentComponentModelLifetime, spotlightsManager.value, dataContextPanel)
    }

    // Only configurables that provide a top component get this wiring; for the others,
    // topComponentModel is left untouched.
    configurable.asTopComponentProvider()?.let { topComponentProvider ->
      configurableModel.topComponentModel.viewNotNull(configurableModelLifetime) { topComponentLifetime, topComponentModel ->
        createComponent(topComponentModel, topComponentProvider, topComponentLifetime)
      }
    }
  }

  /**
   * Logs the message as an error, and fills every non-null content component that the client sets
   * for this model with a label carrying the same text.
   */
  private fun showConfigurableNotFoundError(
    configurableId: String,
    configurableModel: ConfigurableModel,
    lifetime: Lifetime
  ) {
    val msg = SplitBackendBundle.message(decodeString(1706097778, -1706093453, 56910022744280L.toInt()), configurableId)

    LOG.error(msg)
    configurableModel.contentComponent.advise(lifetime) { contentComponentModel ->
      if (contentComponentModel == null) return@advise
      contentComponentModel.content.set(BeControlConfigurableComponentContent(label(msg) as BeControl))
    }
  }

  /**
   * A null component becomes empty content. Otherwise the spotlight painter is installed, the
   * component is transferred with dataContextPanel so Settings stays reachable from it, and the
   * root pane of any enclosing JDialog is flagged with SETTINGS_HOST_WINDOW_KEY.
   */
  private fun createComponent(contentComponentModel: ConfigurableComponent, configurable: Configurable, configurableComponent: JComponent?, lifetime: Lifetime, spotlightsManager: BackendSpotlightsManager, dataContextPanel: JComponent) {
    if (configurableComponent == null) {
      contentComponentModel.content.set(EmptyConfigurableComponentContent())
      return
    }

    spotlightsManager.installSpotlightPainter(configurableComponent, configurable, lifetime)

    val control = createDirectTransferComponent(lifetime, session, configurableComponent, dataContextComponent = dataContextPanel)

    (SwingUtilities.getWindowAncestor(configurableComponent) as? JDialog)?.rootPane?.putClientProperty(SETTINGS_HOST_WINDOW_KEY, true)

    // Content is set last, after the painter and the window flag are in place.
    contentComponentModel.content.set(BeControlConfigurableComponentContent(control))
  }

  /**
   * The controller model is published before getCenterComponent runs, so that left-component,
   * project and progress updates the provider makes during that call already reach the client.
   */
  private fun createComponent(topComponentModel: TopComponentModel, topComponentProvider: Configurable.TopComponentProvider, lifetime: Lifetime) {
    val processControllerModel = TopComponentControllerModel()
    topComponentModel.topComponentControllerModel.set(processControllerModel)

    val componentController = object : Configurable.TopComponentController {
      override fun setLeftComponent(component: Component?) {
        // A null component clears the left slot; any other component is transferred under this top
        // component's lifetime.
        processControllerModel.leftComponent.set(component?.let { createDirectTransferComponent(lifetime, session, it) })
      }

      override fun showProject(hasProject: Boolean) {
        processControllerModel.showProject.set(hasProject)
      }

      override fun showProgress(start: Boolean) {
        processControllerModel.showProgress.set(start)
      }
    }
    val centralComponent = topComponentProvider.getCenterComponent(componentController)

    topComponentModel.topComponent.set(createDirectTransferComponent(lifetime, session, centralComponent))
  }

  /**
   * Works in two phases: first filter by isModified, then apply the survivors, timing each phase.
   * A ConfigurationException is shown to the user and not counted; any other Throwable is logged
   * and increments errors.
   */
  private fun applyChangesIfNeed(probablyChangedConfigurables: Set<UnnamedConfigurable>) {
    val start = System.currentTimeMillis()
    var isModifiedErrors = 0
    var errors = 0
    val changed = probablyChangedConfigurables.filter {
      try {
        ClientId.withExplicitClientId(ClientId.localId) { it.isModified }
      }
      catch (t: Throwable) {
        isModifiedErrors++
        LOG.error(t)
        false  // DO *NOT* start `apply` the settings that cannot even tell whether they are modified.
      }
    }
    val checkTime = System.currentTimeMillis() - start
    changed.forEach {
      try {
        ClientId.withExplicitClientId(ClientId.localId) {
          it.apply()
        }
      }
      catch (e: ConfigurationException) {
        LOG.warn(e)
        showOnApplyExceptionMessage(e, it)
      }
      catch (e: Throwable) {
        errors++
        LOG.error(e)
      }
    }
    val applyTime = System.currentTimeMillis() - start - checkTime
    val stats = decodeString(-2144674234, -2144695506, 13380973411054L.toInt()) + checkTime +
                decodeString(-2144674233, -2144694093, 13380973411054L.toInt()) + applyTime +
                decodeString(-2144674240, -2144694505, 13380973411054L.toInt()) + probablyChangedConfigurables.size +
                decodeString(-2144674239, 2144677190, 13380973411054L.toInt()) + changed.size +
                decodeString(-2144674238, 2144686519, 13380973411054L.toInt()) + errors +
                decodeString(-2144674237, 2144666190, 13380973411054L.toInt()) + errors
    // Slow phases are logged as warnings. Example: a check of 150 ms warns, while a check of 50 ms
    // followed by an apply of 800 ms only traces.
    if (checkTime > 100L || applyTime > 1000L) {
      LOG.warn(decodeString(-2144674212, -2144689998, 13380973411054L.toInt()) + stats)
    }
    else {
      LOG.trace(stats)
    }
  }

  /**
   * The header line names the configurable when it is a Configurable. The project for the dialog
   * comes from prepareProject, falling back to the first project session's project, and it may end
   * up null.
   */
  private fun showOnApplyExceptionMessage(e: ConfigurationException, configurable: UnnamedConfigurable) {
    val htmlBuilder = HtmlBuilder()
    val project = when (configurable) {
      is Configurable -> {
        htmlBuilder.append(SplitBackendBundle.message(decodeString(548063286, -548046975, 103625224006789L.toInt()), configurable.displayName)).br()
        SettingsTreeView.prepareProject(null, configurable)
      }
      else -> {
        htmlBuilder.append(SplitBackendBundle.message(decodeString(548063284, -548074452, 103625224006789L.toInt()))).br()
        null
      }
    } ?: (session.projectSessions.firstOrNull() as ClientProjectSession?)?.project

    htmlBuilder.append(e.messageHtml)

    // The header and the exception's HTML message are wrapped into one html chunk, and the
    // exception's title is used as the dialog title.
    Messages.showMessageDialog(project, htmlBuilder.wrapWith(HtmlChunk.html()).toString(), e.title, Messages.getErrorIcon())
  }

  companion object {
    /**
     * A 30-slot table filled by two unpackSegment calls; the second starts at the index the first
     * returns, so the two segments fill consecutive slots.
     */
    private val encryptedStrings: Array<String?> = arrayOfNulls<String>(30).also { table ->
      val next = unpackSegment("", 8, 27, { hostPositionMask(it) }, table, 0)
      unpackSegment("", 11, 17, { hostPositionMask(it) }, table, next)
    }
    /**
     * Cache of decoded entries, parallel to encryptedStrings and filled on first request.
     */
    private val decodedStrings = arrayOfNulls<String>(30)

    private val LOG = logger<BackendRemoteSettingsHost>()
    /**
     * Created once when the companion is initialized; createComponent sets it to true on the root
     * pane of a dialog that hosts a transferred settings component.
     */
    val SETTINGS_HOST_WINDOW_KEY: Key<Boolean> = Key.create<Boolean>(decodeString(827649123, -827627500, 103891791546586L.toInt()))

    /**
     * Binds decodeEntry to this class's table, cache, index mask and shift table.
     */
    private fun decodeString(indexKey: Int, seedKey: Int, methodKey: Int): String =
      decodeEntry(encryptedStrings, decodedStrings, 0x64a2, { hostShift(it) }, indexKey, seedKey, methodKey)

    // Splits a packed string into length-prefixed chunks and unmasks each chunk into the table.
    private fun unpackSegment(packed: String, firstLength: Int, mask: Int, positionMask: (Int) -> Int,
                              table: Array<String?>, startIndex: Int): Int {
      // position starts at -1 and is incremented at the top of each pass, so the first chunk
      // starts at offset 0. Every later chunk is preceded by one char whose code is its length,
      // and that char is skipped by the same increment. The return value is the next free table
      // index.
      var index = startIndex
      var length = firstLength
      var position = -1
      while (true) {
        position++
        val chars = packed.substring(position, position + length).toCharArray()
        for (j in chars.indices) {
          // The mask for each char depends on its offset within the chunk modulo 7, so the pattern
          // repeats every 7 chars.
          chars[j] = (chars[j].code xor (mask xor positionMask(j % 7))).toChar()
        }
        table[index++] = String(chars).intern()
        position += length
        if (position >= packed.length) return index
        length = packed[position].code
      }
    }

    // Decodes an entry of a masked string table and caches the result.
    private fun decodeEntry(encrypted: Array<String?>, decoded: Array<String?>, indexMask: Int, shiftOf: (Int) -> Int,
                            indexKey: Int, seedKey: Int, methodKey: Int): String {
      // Only the low 16 bits are kept, so the result has to land within the table's size.
      val index = (indexKey xor methodKey xor indexMask) and 0xffff
      if (decoded[index] == null) {
        val chars = encrypted[index]!!.toCharArray()
        // The shift is chosen from the low byte of the entry's first masked char.
        val shift = shiftOf(chars[0].code and 0xff)
        val seed = seedKey xor methodKey
        // Negative results wrap into 0..255. Example: 10 minus a shift of 20 gives -10, which
        // becomes 246.
        var evenKey = (seed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((seed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions use separate running keys. After each char is unmasked, its key
        // is rotated right by 3 within 8 bits and xored with the unmasked char. Example: key 0x01
        // rotates to 0x20. Each char therefore depends on all earlier chars of the same parity, so
        // an entry can only be decoded whole and in order.
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
          }
          else {
            chars[j] = (chars[j].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
          }
        }
        // Interned and cached, so later calls for the same index return the same instance without
        // decoding again.
        decoded[index] = String(chars).intern()
      }
      return decoded[index]!!
    }

    /**
     * Per-offset values for unpackSegment on the host table; offset 6, the last one j % 7 can
     * produce, uses the else value.
     */
    private fun hostPositionMask(position: Int): Int = when (position) {
      0 -> 76; 1 -> 28; 2 -> 15; 3 -> 67; 4 -> 110; 5 -> 35
      else -> 8
    }

    /**
     * Per-offset values for the new-session table, with offset 6 also falling to else.
     */
    private fun newSessionPositionMask(position: Int): Int = when (position) {
      0 -> 75; 1 -> 70; 2 -> 109; 3 -> 99; 4 -> 78; 5 -> 82
      else -> 21
    }

    /**
     * Maps a first-char low byte in 0..255 to a shift; 255 falls to the else branch.
     */
    private fun hostShift(first: Int): Int = when (first) {
      0 -> 193; 1 -> 70; 2 -> 236; 3 -> 207; 4 -> 225; 5 -> 87; 6 -> 204; 7 -> 144
      8 -> 163; 9 -> 53; 10 -> 142; 11 -> 164; 12 -> 148; 13 -> 141; 14 -> 86; 15 -> 85
      16 -> 165; 17 -> 199; 18 -> 14; 19 -> 82; 20 -> 62; 21 -> 238; 22 -> 215; 23 -> 136
      24 -> 226; 25 -> 214; 26 -> 184; 27 -> 129; 28 -> 233; 29 -> 155; 30 -> 55; 31 -> 92
      32 -> 220; 33 -> 94; 34 -> 50; 35 -> 63; 36 -> 217; 37 -> 76; 38 -> 69; 39 -> 242
      40 -> 170; 41 -> 227; 42 -> 20; 43 -> 235; 44 -> 181; 45 -> 248; 46 -> 190; 47 -> 108
      48 -> 57; 49 -> 84; 50 -> 139; 51 -> 34; 52 -> 230; 53 -> 130; 54 -> 172; 55 -> 120
      56 -> 59; 57 -> 123; 58 -> 162; 59 -> 133; 60 -> 243; 61 -> 194; 62 -> 88; 63 -> 174
      64 -> 124; 65 -> 216; 66 -> 45; 67 -> 210; 68 -> 223; 69 -> 154; 70 -> 11; 71 -> 245
      72 -> 137; 73 -> 98; 74 -> 77; 75 -> 46; 76 -> 99; 77 -> 95; 78 -> 228; 79 -> 134
      80 -> 41; 81 -> 221; 82 -> 197; 83 -> 149; 84 -> 35; 85 -> 208; 86 -> 212; 87 -> 97
      88 -> 19; 89 -> 147; 90 -> 173; 91 -> 143; 92 -> 51; 93 -> 43; 94 -> 252; 95 -> 103
      96 -> 61; 97 -> 1; 98 -> 54; 99 -> 198; 100 -> 116; 101 -> 47; 102 -> 2; 103 -> 150
      104 -> 117; 105 -> 16; 106 -> 0; 107 -> 49; 108 -> 9; 109 -> 132; 110 -> 251; 111 -> 179
      112 -> 72; 113 -> 187; 114 -> 68; 115 -> 183; 116 -> 176; 117 -> 195; 118 -> 255; 119 -> 115
      120 -> 247; 121 -> 65; 122 -> 107; 123 -> 6; 124 -> 240; 125 -> 211; 126 -> 180; 127 -> 26
      128 -> 56; 129 -> 188; 130 -> 254; 131 -> 75; 132 -> 182; 133 -> 213; 134 -> 229; 135 -> 156
      136 -> 31; 137 -> 105; 138 -> 21; 139 -> 224; 140 -> 100; 141 -> 60; 142 -> 15; 143 -> 18
      144 -> 146; 145 -> 158; 146 -> 38; 147 -> 110; 148 -> 169; 149 -> 27; 150 -> 219; 151 -> 189
      152 -> 89; 153 -> 78; 154 -> 12; 155 -> 106; 156 -> 151; 157 -> 159; 158 -> 104; 159 -> 135
      160 -> 42; 161 -> 222; 162 -> 160; 163 -> 167; 164 -> 64; 165 -> 3; 166 -> 39; 167 -> 80
      168 -> 22; 169 -> 122; 170 -> 111; 171 -> 171; 172 -> 102; 173 -> 67; 174 -> 202; 175 -> 157
      176 -> 178; 177 -> 118; 178 -> 113; 179 -> 33; 180 -> 17; 181 -> 48; 182 -> 28; 183 -> 96
      184 -> 58; 185 -> 4; 186 -> 153; 187 -> 177; 188 -> 81; 189 -> 138; 190 -> 71; 191 -> 29
      192 -> 166; 193 -> 128; 194 -> 185; 195 -> 127; 196 -> 241; 197 -> 218; 198 -> 112; 199 -> 90
      200 -> 7; 201 -> 73; 202 -> 8; 203 -> 203; 204 -> 231; 205 -> 201; 206 -> 145; 207 -> 30
      208 -> 74; 209 -> 114; 210 -> 126; 211 -> 37; 212 -> 244; 213 -> 131; 214 -> 32; 215 -> 250
      216 -> 192; 217 -> 79; 218 -> 249; 219 -> 196; 220 -> 40; 221 -> 5; 222 -> 44; 223 -> 119
      224 -> 121; 225 -> 168; 226 -> 36; 227 -> 66; 228 -> 234; 229 -> 161; 230 -> 209; 231 -> 13
      232 -> 24; 233 -> 93; 234 -> 200; 235 -> 253; 236 -> 186; 237 -> 206; 238 -> 175; 239 -> 239
      240 -> 246; 241 -> 140; 242 -> 101; 243 -> 10; 244 -> 125; 245 -> 237; 246 -> 109; 247 -> 23
      248 -> 191; 249 -> 205; 250 -> 83; 251 -> 152; 252 -> 232; 253 -> 25; 254 -> 91
      else -> 52
    }

    /**
     * The same kind of byte-to-shift map, used only by NewSessionStrings.
     */
    private fun newSessionShift(first: Int): Int = when (first) {
      0 -> 1; 1 -> 61; 2 -> 98; 3 -> 144; 4 -> 33; 5 -> 218; 6 -> 73; 7 -> 106
      8 -> 241; 9 -> 4; 10 -> 104; 11 -> 244; 12 -> 85; 13 -> 136; 14 -> 157; 15 -> 121
      16 -> 20; 17 -> 64; 18 -> 194; 19 -> 77; 20 -> 149; 21 -> 199; 22 -> 196; 23 -> 95
      24 -> 253; 25 -> 220; 26 -> 250; 27 -> 175; 28 -> 192; 29 -> 232; 30 -> 120; 31 -> 67
      32 -> 147; 33 -> 22; 34 -> 44; 35 -> 225; 36 -> 162; 37 -> 118; 38 -> 170; 39 -> 3
      40 -> 54; 41 -> 198; 42 -> 168; 43 -> 229; 44 -> 200; 45 -> 0; 46 -> 202; 47 -> 131
      48 -> 182; 49 -> 39; 50 -> 210; 51 -> 193; 52 -> 165; 53 -> 99; 54 -> 255; 55 -> 172
      56 -> 251; 57 -> 19; 58 -> 94; 59 -> 87; 60 -> 52; 61 -> 115; 62 -> 242; 63 -> 36
      64 -> 159; 65 -> 132; 66 -> 254; 67 -> 208; 68 -> 74; 69 -> 178; 70 -> 145; 71 -> 135
      72 -> 62; 73 -> 14; 74 -> 51; 75 -> 97; 76 -> 48; 77 -> 228; 78 -> 129; 79 -> 238
      80 -> 24; 81 -> 84; 82 -> 239; 83 -> 190; 84 -> 80; 85 -> 66; 86 -> 148; 87 -> 230
      88 -> 45; 89 -> 34; 90 -> 227; 91 -> 217; 92 -> 151; 93 -> 41; 94 -> 89; 95 -> 130
      96 -> 177; 97 -> 219; 98 -> 123; 99 -> 231; 100 -> 211; 101 -> 91; 102 -> 26; 103 -> 114
      104 -> 206; 105 -> 17; 106 -> 16; 107 -> 75; 108 -> 167; 109 -> 59; 110 -> 234; 111 -> 23
      112 -> 83; 113 -> 248; 114 -> 195; 115 -> 69; 116 -> 245; 117 -> 146; 118 -> 21; 119 -> 42
      120 -> 181; 121 -> 133; 122 -> 214; 123 -> 139; 124 -> 205; 125 -> 226; 126 -> 88; 127 -> 186
      128 -> 79; 129 -> 30; 130 -> 108; 131 -> 166; 132 -> 116; 133 -> 171; 134 -> 155; 135 -> 70
      136 -> 90; 137 -> 161; 138 -> 78; 139 -> 15; 140 -> 100; 141 -> 204; 142 -> 12; 143 -> 11
      144 -> 240; 145 -> 126; 146 -> 86; 147 -> 31; 148 -> 35; 149 -> 119; 150 -> 236; 151 -> 154
      152 -> 7; 153 -> 60; 154 -> 134; 155 -> 122; 156 -> 57; 157 -> 47; 158 -> 25; 159 -> 233
      160 -> 50; 161 -> 111; 162 -> 10; 163 -> 207; 164 -> 71; 165 -> 93; 166 -> 246; 167 -> 163
      168 -> 216; 169 -> 68; 170 -> 128; 171 -> 49; 172 -> 212; 173 -> 215; 174 -> 173; 175 -> 46
      176 -> 247; 177 -> 160; 178 -> 32; 179 -> 137; 180 -> 112; 181 -> 105; 182 -> 37; 183 -> 117
      184 -> 176; 185 -> 101; 186 -> 249; 187 -> 65; 188 -> 13; 189 -> 113; 190 -> 5; 191 -> 201
      192 -> 142; 193 -> 158; 194 -> 58; 195 -> 197; 196 -> 27; 197 -> 174; 198 -> 191; 199 -> 127
      200 -> 185; 201 -> 125; 202 -> 237; 203 -> 152; 204 -> 28; 205 -> 29; 206 -> 213; 207 -> 235
      208 -> 224; 209 -> 9; 210 -> 203; 211 -> 103; 212 -> 110; 213 -> 222; 214 -> 55; 215 -> 138
      216 -> 169; 217 -> 179; 218 -> 53; 219 -> 124; 220 -> 38; 221 -> 183; 222 -> 141; 223 -> 102
      224 -> 63; 225 -> 76; 226 -> 8; 227 -> 81; 228 -> 56; 229 -> 153; 230 -> 43; 231 -> 72
      232 -> 2; 233 -> 243; 234 -> 92; 235 -> 109; 236 -> 143; 237 -> 156; 238 -> 6; 239 -> 18
      240 -> 180; 241 -> 252; 242 -> 189; 243 -> 150; 244 -> 107; 245 -> 187; 246 -> 164; 247 -> 209
      248 -> 223; 249 -> 40; 250 -> 188; 251 -> 82; 252 -> 96; 253 -> 140; 254 -> 221
      else -> 184
    }

    // String table used while creating a new settings session
    private object NewSessionStrings {
      /**
       * A separate 2-entry table with its own position masks, built when NewSessionStrings is
       * first accessed.
       */
      private val encrypted: Array<String?> = arrayOfNulls<String>(2).also { table ->
        unpackSegment("", 29, 7, { newSessionPositionMask(it) }, table, 0)
      }
      /**
       * Cache parallel to encrypted, filled on first request for each entry.
       */
      private val decoded = arrayOfNulls<String>(2)

      /**
       * Uses the same decodeEntry as the outer table but with this table's own index mask and
       * shift map.
       */
      fun decodeString(indexKey: Int, seedKey: Int, methodKey: Int): String =
        decodeEntry(encrypted, decoded, 0xffffcaec.toInt(), { newSessionShift(it) }, indexKey, seedKey, methodKey)
    }
  }
}
