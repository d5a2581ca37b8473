/*
 * Backs a control-center widget that shows and tunes the connection between client and host:
 * round-trip ping readouts, two artificial ping delays, three timeout settings, the connection
 * state and a transport-speed line. Subclasses supply the persisted `componentState`, the
 * `wireStorage` registry and the two ping sources, and these are read while this base class is
 * still constructing, so their overrides must already work then. Construction runs the property
 * initializers and the first `init` in declaration order. Then the second `init` loads values from
 * state, subscribes to copy later edits back into it, and starts the UI delay processor. Callers
 * start the message-bus listener and the stats poller separately, each bound to the lifetime they
 * pass.
 */
package com.intellij.platform.split.connection.controlCenterTab

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.mapIntoUiProperty
import com.intellij.openapi.rd.util.launchChildOnUi
import com.intellij.openapi.rd.util.launchNonUrgentBackground
import com.intellij.platform.split.connection.config.ConnectingState
import com.intellij.platform.split.connection.registry.WireEntryRegistry
import com.intellij.platform.split.connection.controlCenterTab.property.ConnectionConfigDurationEntry
import com.intellij.platform.split.connection.controlCenterTab.property.ConnectionConfigDurationProperty
import com.intellij.platform.split.connection.controlCenterTab.property.ConnectionConfigProperty
import com.intellij.platform.split.connection.controlCenterTab.property.ConnectionPropertyFactory
import com.intellij.platform.split.connection.controlCenterTab.state.ConnectionConfigDurationStateProperty
import com.intellij.platform.split.connection.controlCenterTab.state.ConnectionConfigurationWidgetState
import com.intellij.platform.split.connection.settings.timeout.ConnectionSettings
import com.intellij.platform.split.connection.widget.WireStatsPresentationUtil
import com.intellij.platform.split.connection.widget.WireStatsRegistryService
import com.intellij.util.application
import com.jetbrains.rd.platform.util.subscribe
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.adviseNotNull
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
abstract class ConnectionConfigInternalWidgetModel(
  protected val lifetime: Lifetime,
  private val project: Project,
) {
  abstract val componentState: ConnectionConfigurationWidgetState

  /**
   * Starts from the application-wide service flag; the second init block writes every later change
   * back to that same service, so the flag and this property stay in step.
   */
  val enabledProperty: IProperty<Boolean> = Property(ApplicationManager.getApplication().service<ConnectionConfigurationWidgetService>().isEnabled)
  open val connectionConfigProperties: Array<ConnectionConfigProperty<*>> by ::_connectionConfigProperties
  /**
   * Recomputed on each access and goes through the open `connectionConfigProperties` getter, so a
   * subclass override also changes what `resetConfiguration` resets; ping delays come first.
   */
  private val _allConfigProperties: Array<ConnectionConfigProperty<*>> get() = (_pingDelayProperties + connectionConfigProperties)

  /**
   * `getDirectPings` is called here during construction, before any subclass field is initialized.
   */
  val pingsDirectProperty: IPropertyView<String> = getDirectPings(project).mapIntoUiProperty(lifetime) { delayPresentation(it) }
  abstract fun getDirectPings(project: Project): IPropertyView<Int>
  val pingUiProperty: IPropertyView<String> = getUiPings(project).mapIntoUiProperty(lifetime) { delayPresentation(it) }
  abstract fun getUiPings(project: Project): IPropertyView<Int>

  /**
   * Holds the delay actually pushed to session delay controllers, produced from the user's value
   * by `toTransportDelay`; the direct-delay callback sets it and the advice in the second init
   * block consumes it.
   */
  private val delayPingDirectOneSideProperty: IProperty<Duration> = Property(Duration.ZERO)
  val delayPingDirectProperty: ConnectionConfigDurationProperty = ConnectionPropertyFactory.createDurationProperty(
    lifetime = lifetime,
    key = decryptString(1267709040 + (-30287).toChar().code, -1267709040 - 30432, 63594312998398L.toInt()),
    valueUnit = DurationUnit.MILLISECONDS,
  ) {
    // Text that does not parse to a duration is ignored, so the one-side delay keeps its previous
    // value.
    it.toKotlinDurationOrNull()?.let(::onDirectPingDelayChanged)
  }
  val delayPingUiProperty: ConnectionConfigDurationProperty = ConnectionPropertyFactory.createDurationProperty(
    lifetime = lifetime,
    key = decryptString(1267709040 + (-30286).toChar().code, -1267709040 - (-21850).toChar().code, 63594312998398L.toInt()),
    valueUnit = DurationUnit.MILLISECONDS,
  ) {
    // The UI delay is not sent to sessions; it goes only to `uiThreadDelayProcessor`.
    it.toKotlinDurationOrNull()?.let(::onUiPingDelayChanged)
  }
  private val _pingDelayProperties: Array<ConnectionConfigProperty<*>> = arrayOf(
    delayPingDirectProperty,
    delayPingUiProperty,
  )

  /**
   * Stays empty until `startWireStatsUpdater` runs.
   */
  val transportSpeedStateProperty: IProperty<String> = Property("")
  val wireConnectionStateProperty : IPropertyView<String>

  init {
    // If the current client's entry exists, every entry in the registry snapshot gets a hook: each
    // time it becomes connected while the widget is enabled, the current one-side delay is applied
    // to that session, if it has a delay controller. This covers sessions that connect after the
    // delay was set. The state text then mirrors the current entry's connection state. With no
    // entry for the client, no hooks are added, an error is logged, and the state is fixed to the
    // `ConnectingState` text.
    val storage = wireStorage
    wireConnectionStateProperty =
      storage.find(ClientSessionsUtil.getCurrentSession(application).clientId)
    ?.let {wireEntryRq ->
      storage.snapshot().forEach{
        entry ->
        entry.info().connection().connected.advise(lifetime) { connected ->
          if (!connected) return@advise
          val withUi = ApplicationManager.getApplication().service<ConnectionConfigurationWidgetService>().isEnabled
          if (!withUi) return@advise
          entry.info().session().delayController()?.setDelay(delayPingDirectOneSideProperty.value)
        }
      }
      return@let wireEntryRq.info().connection().connectionState().mapIntoUiProperty(lifetime){
        it.toString()
      }
    }
    ?: run{
      logger.error(decryptString(1267709040 + (-30285).toChar().code, 1267709040 + (-13926).toChar().code, 63594312998398L.toInt()))
      return@run Property(ConnectingState.toString())
    }
  }

  /**
   * Declared lazy, but the `_connectionConfigProperties` array below reads it during construction,
   * so it is created then.
   */
  private val connectionIdleTimeoutProperty by lazy {
    ConnectionPropertyFactory.createDurationProperty(
      lifetime = lifetime,
      configProperty = ConnectionSettings.TimeoutSettings.connectionIdleTimeout(),
    ) {
      // Only values that parse to a duration reach `ConnectionSettings`; anything else leaves the
      // stored setting untouched.
      val duration = (it.toKotlinDurationOrNull()) ?: return@createDurationProperty
      ConnectionSettings.TimeoutSettings.setConnectionIdleTimeout(duration)
    }
  }
  private val pingsIntervalProperty by lazy {
    ConnectionPropertyFactory.createDurationProperty(
      lifetime = lifetime,
      configProperty = ConnectionSettings.TimeoutSettings.pingsInterval(),
    ) {
      val duration = (it.toKotlinDurationOrNull()) ?: return@createDurationProperty
      ConnectionSettings.TimeoutSettings.setPingsInterval(duration)
    }
  }
  private val transportLifetimeTerminationDelayProperty by lazy {
    ConnectionPropertyFactory.createDurationProperty(
      lifetime = lifetime,
      configProperty = ConnectionSettings.TimeoutSettings.transportLifetimeTerminationDelay(),
    ) {
      val duration = (it.toKotlinDurationOrNull()) ?: return@createDurationProperty
      ConnectionSettings.TimeoutSettings.setTransportLifetimeTerminationDelay(duration)
    }
  }

  private val _connectionConfigProperties: Array<ConnectionConfigProperty<*>> = arrayOf(
    connectionIdleTimeoutProperty,
    pingsIntervalProperty,
    transportLifetimeTerminationDelayProperty,
  )

  /**
   * Runs on the lifetime's coroutine scope and is started by the second init block.
   */
  private val uiThreadDelayProcessor = ConnectionWidgetDelayableUiProcessor(lifetime.coroutineScope)

  abstract val wireStorage : WireEntryRegistry

  init {
    // State is applied to the properties before the state subscriptions exist, so the
    // subscriptions only forward changes made after loading.
    applyValuesFromState()
    subscribeStateOnPropertiesChange()
    uiThreadDelayProcessor.launchUiDelaysProcessor()

    fun onPresenterIsEnabledChanged(value: Boolean) {
      ApplicationManager.getApplication().service<ConnectionConfigurationWidgetService>().isEnabled = value
    }

    // Mirrors widget on/off toggles into the application service, where both delay paths read it
    // before touching a session.
    enabledProperty.adviseNotNull(lifetime, ::onPresenterIsEnabledChanged)

    // Each new one-side delay goes to the current client's session, and only while the widget is
    // enabled. If no session is found, an info message is logged and the value is not applied
    // until a later change or reconnect.
    delayPingDirectOneSideProperty.advise(lifetime){
      val wire = wireStorage.findSession(ClientSessionsUtil.getCurrentSession(application).clientId)
      if( wire == null ) {
        logger.info(decryptString(282062640 + 14586, -282062640 - 20024, 120658234149864L.toInt()))
        return@advise
      }
      val withUi = ApplicationManager.getApplication().service<ConnectionConfigurationWidgetService>().isEnabled
      if (withUi) {
        wire.delayController().setDelay(it)
      }
    }
  }

  /**
   * Lets other components switch the widget through the message bus. Each state they send lands in
   * `enabledProperty`, and from there it reaches the application service. The subscription ends
   * with the given lifetime.
   */
  fun subscribeOnProxyState(lifetime: Lifetime) {
    application.messageBus.subscribe(lifetime, ConnectionConfigurationWidgetInternalListener.TOPIC,
                                     object : ConnectionConfigurationWidgetInternalListener {
                                       private val logPrefix = xorDecode("", 84, intArrayOf(51, 55, 2, 104, 63, 115, 55))

                                       override fun onStateChanged(state: Boolean) {
                                         // The trace message is built only when trace logging is
                                         // on.
                                         if (logger.isTraceEnabled) logger.trace(logPrefix + "$state" + "")
                                         enabledProperty.set(state)
                                       }
                                     })
  }
  /**
   * Refreshes the speed text about every 500 ms from all registered wires. The text is built and
   * set on the UI thread, and the 500 ms wait runs in the background loop. The loop stops once the
   * lifetime's coroutine is cancelled.
   */
  fun startWireStatsUpdater(lifetime: Lifetime) {
    lifetime.launchNonUrgentBackground {
      while (isActive) {
        launchChildOnUi {
          transportSpeedStateProperty.set(
            WireStatsPresentationUtil.getWireStatsPresentableText(WireStatsRegistryService.getInstance().registeredWires)
          )
        }
        delay(500)
      }
    }
  }

  open fun resetConfiguration() {
    // reset only properties that differ from their defaults
    _allConfigProperties.forEach { if (!it.isDefault) it.reset() }
  }

  /**
   * Setting the one-side property triggers the advice in the second init block, which pushes the
   * value to the current session.
   */
  private fun onDirectPingDelayChanged(duration: Duration) {
    delayPingDirectOneSideProperty.set(toTransportDelay(duration))
  }

  private fun onUiPingDelayChanged(duration: Duration) {
    uiThreadDelayProcessor.setDelay(duration)
  }

  /**
   * Values under a second show in milliseconds, padded to width 4. For example, 250 becomes " 250"
   * followed by a suffix. Larger values are divided by 1000 and formatted, so 1500 passes 1.5 to
   * the format string, padded to width 5 and followed by another suffix.
   */
  private fun delayPresentation(valueMs: Int): String {
    return if (valueMs < 1000) valueMs.toString().padStart(4) + decryptString(-537649140 - -15046, 537649140 - 4154, 118601764567298L.toInt())
    else decryptString(-537649140 - -15047, -537649140 - -19522, 118601764567298L.toInt()).format(valueMs / 1_000.0).padStart(5) +
         decryptString(-537649140 - -15049, 537649140 - 20663, 118601764567298L.toInt())
  }

  protected fun ConnectionConfigDurationProperty.applyStateProperty(
    property: ConnectionConfigDurationStateProperty,
  ) {
    // The state keeps a number, but the property holds text, so the number is converted to a
    // string.
    value.set("${property.value}")
    unit.set(property.unit)
  }

  protected fun ConnectionConfigDurationProperty.updateStatePropertyOnChange(
    lifetime: Lifetime,
    stateProperty: ConnectionConfigDurationStateProperty,
  ) {
    fun onDurationPropertyChanged(entry: ConnectionConfigDurationEntry) {
      // Text that is not a whole number is stored as 0. For example, both "abc" and "1.5" save 0L
      // with the entry's unit.
      val value = entry.value.toLongOrNull() ?: 0L
      stateProperty.value = value
      stateProperty.unit = entry.unit
    }
    subscribeOnChange(lifetime, ::onDurationPropertyChanged)
  }

  /**
   * Covers the same five properties as `applyValuesFromState`; a new persisted property must be
   * added to both.
   */
  private fun subscribeStateOnPropertiesChange() {
    delayPingDirectProperty.updateStatePropertyOnChange(lifetime, componentState.delayPingDirect)
    delayPingUiProperty.updateStatePropertyOnChange(lifetime, componentState.delayPingUi)
    connectionIdleTimeoutProperty.updateStatePropertyOnChange(lifetime, componentState.connectionIdleTimeout)
    pingsIntervalProperty.updateStatePropertyOnChange(lifetime, componentState.pingsInterval)
    transportLifetimeTerminationDelayProperty.updateStatePropertyOnChange(lifetime, componentState.transportLifetimeTerminationDelay)
  }

  private fun applyValuesFromState() {
    delayPingDirectProperty.applyStateProperty(componentState.delayPingDirect)
    delayPingUiProperty.applyStateProperty(componentState.delayPingUi)
    connectionIdleTimeoutProperty.applyStateProperty(componentState.connectionIdleTimeout)
    pingsIntervalProperty.applyStateProperty(componentState.pingsInterval)
    transportLifetimeTerminationDelayProperty.applyStateProperty(componentState.transportLifetimeTerminationDelay)
  }

  companion object {
    // Strings are kept encrypted in a table and decrypted on first use
    private val encryptedStrings: Array<String?> = arrayOfNulls<String>(27).also {
      // One key array serves both decoding passes.
      val chunkKeys = intArrayOf(9, 91, 48, 114, 36, 61, 101)
      // The first pass fills the table from index 0 and returns the next free index. The second
      // pass continues from there.
      val decoded = decodeChunks("", 8, 90, chunkKeys, it, 0)
      decodeChunks("", 13, 81, chunkKeys, it, decoded)
    }
    /**
     * Cache parallel to `encryptedStrings`; an entry is filled on the first `decryptString` call
     * for its index.
     */
    private val decryptedStrings = arrayOfNulls<String>(27)
    /**
     * Looked up by the low byte of a string's first character, so each of the 256 possible bytes
     * has an entry.
     */
    private val keyShifts = intArrayOf(
      140, 19, 161, 169, 117, 104, 208, 68, 23, 219,
      49, 105, 138, 168, 43, 240, 77, 116, 62, 52,
      249, 247, 135, 57, 201, 2, 155, 235, 171, 44,
      129, 84, 37, 96, 102, 167, 109, 42, 56, 41,
      25, 141, 222, 210, 79, 153, 227, 114, 99, 6,
      7, 198, 213, 35, 163, 239, 184, 194, 38, 176,
      181, 118, 5, 108, 120, 144, 13, 58, 127, 34,
      146, 82, 39, 252, 255, 8, 92, 21, 81, 133,
      119, 122, 186, 76, 12, 217, 78, 203, 31, 154,
      65, 209, 147, 50, 47, 220, 100, 10, 242, 32,
      63, 205, 110, 15, 70, 200, 136, 232, 36, 40,
      123, 66, 112, 179, 107, 124, 245, 174, 95, 22,
      211, 128, 28, 191, 185, 183, 197, 149, 150, 72,
      188, 218, 173, 73, 9, 199, 90, 83, 157, 130,
      86, 45, 89, 156, 165, 61, 64, 212, 175, 27,
      196, 225, 195, 18, 55, 238, 54, 88, 193, 87,
      48, 142, 204, 59, 126, 192, 215, 24, 97, 71,
      137, 251, 237, 143, 151, 3, 248, 20, 51, 253,
      224, 226, 134, 229, 85, 244, 233, 17, 30, 178,
      93, 4, 11, 234, 160, 115, 207, 98, 221, 29,
      162, 228, 246, 14, 166, 121, 131, 67, 60, 250,
      94, 74, 125, 223, 159, 113, 101, 164, 231, 26,
      172, 189, 148, 75, 202, 230, 103, 16, 152, 0,
      53, 46, 241, 190, 187, 170, 236, 91, 177, 180,
      139, 158, 1, 182, 106, 145, 33, 206, 132, 216,
      243, 80, 254, 214, 69, 111,
    )

    private val logger = logger<Companion>()

    /**
     * Leaves the five units from milliseconds up to days.
     */
    val durationUnitValues: List<DurationUnit> = DurationUnit.entries.filter {
      it != DurationUnit.NANOSECONDS && it != DurationUnit.MICROSECONDS
    }

    private fun xorDecode(encoded: String, base: Int, keys: IntArray): String {
      val chars = encoded.toCharArray()
      for (i in chars.indices) {
        // Each character is XORed with `base` XORed with a key taken cyclically from `keys`.
        chars[i] = (chars[i].code xor (base xor keys[i % keys.size])).toChar()
      }
      return String(chars).intern()
    }

    // The first chunk has a fixed length, every following chunk is prefixed by its length
    private fun decodeChunks(encoded: String, firstLength: Int, base: Int, keys: IntArray, into: Array<String?>, start: Int): Int {
      var count = start
      var offset = 0
      var length = firstLength
      // Each chunk is decoded and stored in turn. After the first chunk, the next character gives
      // the following chunk's length. The function returns the next free index once the offset
      // reaches the end of the input.
      while (true) {
        into[count++] = xorDecode(encoded.substring(offset, offset + length), base, keys)
        offset += length
        if (offset >= encoded.length) return count
        length = encoded[offset].code
        offset++
      }
    }

    private fun decryptString(selector: Int, key: Int, seed: Int): String {
      // The low 16 bits of selector, seed and a fixed mask, XORed together, select both the cache
      // slot and the table entry.
      val index = (selector xor seed xor 0xffffa3da.toInt()) and 0xffff
      decryptedStrings[index]?.let { return it }
      val chars = encryptedStrings[index]!!.toCharArray()
      val shift = keyShifts[chars[0].code and 0xff]
      val mixed = key xor seed
      // The two starting keys come from the low and second bytes of `key xor seed`, each reduced
      // by the shift and wrapped into 0..255.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      // Even and odd positions use separate rolling keys. After each character, its key is rotated
      // right by 3 within eight bits and XORed with the character just produced, so each output
      // depends on everything decoded before it at that parity.
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val decrypted = String(chars).intern()
      // Cached and interned, so repeat calls for the same index return the same instance without
      // decoding again.
      decryptedStrings[index] = decrypted
      return decrypted
    }
  }
}
