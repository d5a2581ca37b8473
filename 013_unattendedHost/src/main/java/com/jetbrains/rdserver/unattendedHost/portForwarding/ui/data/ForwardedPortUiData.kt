/*
 * Builds and keeps up to date the table row for one forwarded port: asLineInTable creates the
 * status icon, name box, gray prefix texts, remote port text box and a grid whose single element
 * is swapped between a local port text box, a link or a label. Changes to the status, the port
 * object or the read-only flag rebuild that grid cell. reset copies the target port, name and
 * description from the current ForwardedPort into properties and then calls the subclass hook
 * onReset, while name and description edits flow back into the port's presentation. Validation
 * results of the remote and local port boxes are combined into hasError. Message keys and log text
 * come from two companion string tables that are decoded on first use and cached per slot.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data

import com.intellij.icons.AllIcons
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.logger
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.portForwardingModel
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeLink
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.rd.platform.codeWithMe.PlatformSplitBundle
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortForwardingManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import com.jetbrains.rd.ui.bedsl.link
import com.jetbrains.rd.ui.bedsl.dsl.icon
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bedsl.dsl.richText
import com.jetbrains.rd.ui.bedsl.dsl.setElement
import com.jetbrains.rd.ui.bedsl.dsl.textBox
import com.jetbrains.rd.ui.bedsl.dsl.horizontalGrid
import com.jetbrains.rd.ui.bedsl.dsl.withMargin
import com.jetbrains.rd.ui.bedsl.dsl.withValidationRule
import com.jetbrains.rd.ui.bedsl.dsl.util.BeMarginsBuilder
import com.jetbrains.rd.ui.bedsl.dsl.util.ValidationCheckResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IOptPropertyView
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.adviseWithPrev
import com.jetbrains.rd.util.reactive.asNullable
import com.jetbrains.rd.util.reactive.flowInto
import com.jetbrains.rd.util.reactive.whenTrue
import com.jetbrains.rdserver.SplitBackendBundle
import com.jetbrains.rdserver.toRichText
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.portForwarding.PortForwardingConfiguration
import com.jetbrains.rdserver.portForwarding.internal.ForwardedPortsFilter
import com.jetbrains.rdserver.unattendedHost.getControllerSession
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingBackendControlCenterColumns
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingStatus
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingStatusProperty

import javax.swing.Icon

import org.jetbrains.annotations.Nls

/**
 * Base class for the UI data of a single forwarded port that is shown as one line of the port forwarding table.
 */
abstract class ForwardedPortUiData(
  val lifetime: Lifetime,
  forwardedPort: ForwardedPort? = null,
) {
  /**
   * Null until a port is attached; replacing one non-null port with another triggers reset (see
   * init), and every change rebuilds the local port cell in createLocalPortWithUrl.
   */
  val forwardedPortProperty = Property<ForwardedPort?>(forwardedPort)

  /**
   * Its status drives updatePortStatus through createLocalPortWithUrl, and its icon is what the
   * status column shows.
   */
  val statusProperty = PortForwardingStatusProperty()

  // Value of the local port cell; for exposed ports it holds the exposed URL.
  internal val localPortValueProperty = Property<@Nls String>("")

  // Value of the remote port text box.
  internal val remotePortValueProperty = Property("")

  // Name of the port, edited in the name column and written back to the port presentation.
  val nameProperty: IProperty<@Nls String> = Property("")

  /**
   * When this turns true, createLocalPortWithUrl disables the remote box, local cell and name box
   * via updateRowAsReadonly.
   */
  val isReadOnlyProperty: IProperty<Boolean> = Property(false)

  /**
   * Each edit is written into the presentation description of the current port, and reset fills it
   * from that presentation.
   */
  val descriptionProperty: IProperty<@Nls String> = Property("")

  /**
   * Flows into the status icon's tooltip in asLineInTable; it is set by updatePortStatus and
   * updateRowAsReadonly.
   */
  val tooltipProperty = Property<@Nls String?>("")

  /**
   * Whether the port text boxes of this line currently fail validation.
   */
  val hasError: IOptPropertyView<Boolean>
    get() = myHasError
  /**
   * Recomputed as remotePortHasError OR localPortHasError on every validation result of either
   * box.
   */
  private val myHasError: IOptProperty<Boolean> = OptProperty(false)
  /**
   * The two flags are kept separately so that one box passing validation does not clear an error
   * still shown by the other.
   */
  private var remotePortHasError = false
  private var localPortHasError = false

  abstract val name: String

  /**
   * Filled by reset with the port's targetPortNumber as a decimal string.
   */
  abstract val targetPortValueProperty: IProperty<@Nls String>

  /**
   * Shown in gray in its column, with only the first letter upper case, e.g. "LOCAL" becomes
   * "Local".
   */
  abstract val targetPortPrefix: String

  /**
   * Shown in gray and fully lower-cased.
   */
  abstract val counterpartPortPrefix: String

  abstract val isReadOnly: Boolean

  /**
   * Receives the shared local port grid and remote port box; the subclass chooses which of them
   * goes into the target column.
   */
  abstract fun getTargetPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl

  /**
   * Gets the same two controls as getTargetPortControl, so the two columns can show them in either
   * arrangement.
   */
  abstract fun getCounterpartPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl

  init {
    // Writes through to the attached port's presentation; while no port is attached the edit stays
    // only in the property.
    nameProperty.advise(lifetime) { forwardedPortProperty.value?.presentation?.name = it }
    descriptionProperty.advise(lifetime) { forwardedPortProperty.value?.presentation?.description = it }
    // The handler receives the previous value as an optional; it has none on the initial
    // notification, so reset runs only when an existing port is replaced.
    forwardedPortProperty.adviseWithPrev(lifetime) { prevForwardedPort, _ ->
      if (prevForwardedPort.asNullable != null) {
        reset()
      }
    }
  }

  abstract fun getPortToForwardOrNull(): Int?

  abstract fun getPreferedServerSocketPortNumberOrNull(): Int?

  /**
   * Called by [reset] after the common properties have been updated from the forwarded port.
   */
  abstract fun onReset(forwardedPort: ForwardedPort)

  /**
   * Does nothing while no port is attached; note that a null presentation name or description is
   * set as "" and then written back by the init subscriptions as "".
   */
  fun reset() {
    val forwardedPort = forwardedPortProperty.value ?: return
    updateTargetPortValueProperty(forwardedPort)
    updateNameProperty(forwardedPort)
    updateDescriptionProperty(forwardedPort)
    // Runs last so the subclass sees the common properties already refreshed.
    onReset(forwardedPort)
  }

  /**
   * Every control is built on each call, even for columns not requested; the result follows the
   * iteration order of columns, e.g. {STATUS, NAME} gives [icon, name box].
   */
  fun asLineInTable(lifetime: Lifetime, columns: Set<PortForwardingBackendControlCenterColumns>?): List<BeControl> {
    val iconBeControl = icon(lifetime, statusProperty.icon)
    // Keeps the icon tooltip in sync with tooltipProperty for the given lifetime.
    tooltipProperty.flowInto(lifetime, iconBeControl.tooltip)

    val nameTextBox = textBox(nameProperty, lifetime)

    val titleCasedTargetPortPrefix = targetPortPrefix
      .lowercase()
      .replaceFirstChar { it.titlecaseChar() }

    val targetPortPrefixRichText = richText(titleCasedTargetPortPrefix.toRichText(SimpleTextAttributes.GRAY_ATTRIBUTES))
      .withMargin(BeMarginsBuilder.margin(20, 0, 20, 0))

    val counterpartPortPrefixRichText = richText(counterpartPortPrefix.lowercase().toRichText(SimpleTextAttributes.GRAY_ATTRIBUTES))
      .withMargin(BeMarginsBuilder.margin(20, 0, 20, 0))

    val separateSymbolRichText = richText("".toRichText(SimpleTextAttributes.GRAY_ATTRIBUTES))

    val remotePortValueTextBox = createRemotePortTextBox(lifetime, remotePortValueProperty)

    // One grid and one remote box are shared by both port columns, so a change to the cell shows
    // up in whichever column the subclass put it.
    val targetPortLocalWithUrl = createLocalPortWithUrl(lifetime, remotePortValueTextBox, nameTextBox)
    val targetPortControl = getTargetPortControl(targetPortLocalWithUrl, remotePortValueTextBox)
    val counterpartPortControl = getCounterpartPortControl(targetPortLocalWithUrl, remotePortValueTextBox)

    // A null column set yields null here and the empty list below.
    val result = columns?.map {
      when (it) {
        PortForwardingBackendControlCenterColumns.STATUS -> iconBeControl

        PortForwardingBackendControlCenterColumns.NAME -> nameTextBox

        PortForwardingBackendControlCenterColumns.TARGET_PORT_PREFIX_TEXT -> targetPortPrefixRichText

        PortForwardingBackendControlCenterColumns.COUNTERPART_PORT_PREFIX_TEXT -> counterpartPortPrefixRichText

        PortForwardingBackendControlCenterColumns.ARROW_TEXT -> separateSymbolRichText

        PortForwardingBackendControlCenterColumns.TARGET_PORT_VALUE -> targetPortControl

        PortForwardingBackendControlCenterColumns.COUNTERPART_PORT_VALUE -> counterpartPortControl
      }
    }

    return result ?: listOf()
  }

  /**
   * Maps a server socket state to a row status; only Assigned also writes the assigned port, e.g.
   * Assigned on port 8080 sets the counterpart value to "8080" and the status to Success.
   */
  fun updateStateDependentData(newState: ServerSocketPortState) {
    val newStatus = when (newState) {
      is ServerSocketPortState.Assigned -> {
        counterpartPortValueProperty.set(newState.port.toString())
        PortForwardingStatus.Success
      }
      is ServerSocketPortState.FailedToAssign -> PortForwardingStatus.Error(newState.reason)
      is ServerSocketPortState.NotAssigned -> PortForwardingStatus.Pending
    }

    // Setting the status fires the subscription from createLocalPortWithUrl, which calls reset and
    // rebuilds the local port cell.
    statusProperty.status.set(newStatus)
  }

  abstract val counterpartPortValueProperty: IProperty<@Nls String>

  private fun updateTargetPortValueProperty(forwardedPort: ForwardedPort) {
    targetPortValueProperty.set(forwardedPort.targetPortNumber.toString())
  }

  private fun updateNameProperty(forwardedPort: ForwardedPort) {
    nameProperty.set(forwardedPort.presentation.name ?: "")
  }

  private fun updateDescriptionProperty(forwardedPort: ForwardedPort) {
    descriptionProperty.set(forwardedPort.presentation.description ?: "")
  }

  /**
   * Mirrors the source port string into the target property, but writes "" when it is not a number
   * or lies outside validPortsRange, e.g. "8080" is copied while "abc" becomes "".
   */
  protected fun advisePortValueUpdate(
    lifetime: Lifetime,
    sourcePortProperty: IProperty<String>,
    portToUpdateProperty: IProperty<String>,
  ) {
    sourcePortProperty.advise(lifetime) { portString ->
      val isPortAppropriate = portString.toIntOrNull()?.let { isPortNumberValid(it) } ?: false
      if (!isPortAppropriate) {
        portToUpdateProperty.set("")
      }
      else {
        portToUpdateProperty.set(portString)
      }
    }
  }

  /**
   * Returns the parsed port only when it parses and is inside validPortsRange, otherwise null,
   * logging each step at debug level.
   */
  protected fun getValidPortNumberOrNull(portString: String): Int? {
    val salt = 63509125022999L.toInt()
    val maybePort = portString.toIntOrNull()
    // The message lambdas run, and so decode their strings, only when debug logging is enabled.
    logger.debug { decodeString(556376872, -556392992, salt) + maybePort }

    if (maybePort == null) {
      logger.debug { decodeString(556376879, 556397328, salt) + portString }
      return null
    }

    val isPortValid = isPortNumberValid(maybePort)
    logger.debug { decodeString(556376878, -556370403, salt) + portString + decodeString(556376877, 556374152, salt) + isPortValid }
    if (!isPortValid) return null

    logger.debug { decodeString(556376876, 556380993, salt) + maybePort }
    return maybePort
  }

  /**
   * Per-client reversed ports get a link that opens a URL through the controller session; all
   * other ports get a plain link whose target is a decoded prefix followed by the remote port
   * value.
   */
  private fun createLocalUrlLink(lifetime: Lifetime, forwardedPort: ForwardedPort, localPortValue: String, remotePortValue: String): BeLink {
    return if (isPerClientReversedForwardedPort(forwardedPort.configuration)) {
      createReversePortLocalUrlLink(lifetime, localPortValue)
    } else {
      createDirectPortLocalUrlLink(lifetime, localPortValue, remotePortValue)
    }
  }

  private fun createDirectPortLocalUrlLink(lifetime: Lifetime, localPortValue: String, remotePortValue: String): BeLink {
    return link(localPortValue, lifetime, decodeString(636833667, -636820744, 81689641134503L.toInt()) + remotePortValue)
  }

  private fun createReversePortLocalUrlLink(lifetime: Lifetime, localPortValue: String): BeLink {
    // The controller session and its port forwarding model are looked up when the link is clicked,
    // not when it is built.
    return link(localPortValue, lifetime) {
      val portForwardingModel = getControllerSession(application).protocol.portForwardingModel
      portForwardingModel.openUrlInBrowser.fire(decodeString(-1549405214, -1549416419, 122992232895949L.toInt()) + localPortValue)
    }
  }

  /**
   * Each validation result of the box updates remotePortHasError and recomputes hasError together
   * with the local flag.
   */
  private fun createRemotePortTextBox(lifetime: Lifetime, portProperty: IProperty<String>): BeTextBox {
    val validationFunction = getRemotePortTextBoxValidator()

    return textBox(portProperty, lifetime)
      .withValidationRule(lifetime, validationFunction)
      .also { textBox ->
        textBox.validationResult.advise(lifetime) { result ->
          remotePortHasError = result.state != ValidationStates.validationPassed
          myHasError.set(remotePortHasError || localPortHasError)
        }
      }
  }

  /**
   * Sets up three subscriptions that all rewrite the same grid, so whichever of status, port or
   * read-only flag changes last decides what the cell shows.
   */
  protected fun createLocalPortWithUrl(lifetime: Lifetime, remotePortValueTextBox: BeTextBox, nameTextBox: BeTextBox): BeGrid {
    // Initially empty grid; its element is replaced whenever the port or its status changes
    val result = horizontalGrid { }

    // reset runs first so the port values are current before updatePortStatus reads them to build
    // the link or text box.
    statusProperty.status.advise(lifetime) { status ->
      reset()
      updatePortStatus(status, remotePortValueTextBox, result)
    }

    forwardedPortProperty.advise(lifetime) { forwardedPort ->
      if (forwardedPort != null && forwardedPort.configuration.isExposedPort()) {
        // The cast requires isExposedPort to be true only for UrlExposure configurations;
        // otherwise it throws a ClassCastException.
        updateRowAsExposed(forwardedPort.configuration as PortConfiguration.UrlExposure, remotePortValueTextBox, result)
      }
      else {
        updatePortStatus(statusProperty.status.value, remotePortValueTextBox, result)
      }
    }

    // Applied after the status and port handlers, so a read-only row ends up with its controls
    // disabled.
    isReadOnlyProperty.whenTrue(lifetime) {
      updateRowAsReadonly(remotePortValueTextBox, result, nameTextBox)
    }

    return result
  }

  /**
   * A non-number, including the empty string, fails in the first branch; a number passes only
   * inside validPortsRange, and otherwise the message gets the port and the range's string form.
   */
  protected fun validatePortString(portString: String): ValidationCheckResult {
    val salt = 128952022055844L.toInt()
    val maybePort = portString.toIntOrNull()

    if (maybePort == null) {
      return ValidationCheckResult(
        SplitBackendBundle.message(decodeString(76045700, -76030898, salt)),
        states = ValidationStates.validationError,
      )
    }

    val isPortValid = isPortNumberValid(maybePort)
    if (isPortValid) {
      return ValidationCheckResult(states = ValidationStates.validationPassed)
    }
    else {
      return ValidationCheckResult(
        PlatformSplitBundle.message(decodeString(76045701, 76050508, salt), maybePort, PortForwardingConfiguration.validPortsRange.toString()),
        states = ValidationStates.validationError,
      )
    }
  }

  /**
   * Blank input passes at once, so the local port may be left empty; other input must pass
   * validatePortString and must not match a port already forwarded on the frontend.
   */
  open fun getLocalPortTextBoxValidator(): (String) -> ValidationCheckResult {
    return { portString ->
      val salt = 129704487248817L.toInt()
      if (portString.isBlank())
        ValidationCheckResult(states = ValidationStates.validationPassed)
      else {
        val validatePortStringResult = validatePortString(portString)
        if (validatePortStringResult.states == ValidationStates.validationPassed) {
          val port = portString.toIntOrNull()
          when {
            port == null -> ValidationCheckResult(
              SplitBackendBundle.message(decodeString(-769882716, -769866882, salt)),
              states = ValidationStates.validationError,
            )

            isFrontendPortAlreadyForwarded(port) -> ValidationCheckResult(
              SplitBackendBundle.message(decodeString(-769882713, 769870193, salt)),
              states = ValidationStates.validationError,
            )

            else -> ValidationCheckResult(states = ValidationStates.validationPassed)
          }
        }
        else validatePortStringResult
      }
    }
  }

  /**
   * Runs validatePortString first; toInt cannot throw afterwards because only strings that parse
   * pass that check, and a port already forwarded on the backend is then rejected.
   */
  open fun getRemotePortTextBoxValidator(): (String) -> ValidationCheckResult {
    return { portString ->
      val validatePortStringResult = validatePortString(portString)
      if (validatePortStringResult.states != ValidationStates.validationPassed) {
        validatePortStringResult
      }
      else {
        if (isBackendPortAlreadyForwarded(portString.toInt())) {
          ValidationCheckResult(
            SplitBackendBundle.message(decodeString(-79585050, -79576712, 95047705839345L.toInt())),
            states = ValidationStates.validationError,
          )
        }
        else ValidationCheckResult(states = ValidationStates.validationPassed)
      }
    }
  }

  /**
   * Queries the per-client forwarding manager of the controller session each time validation runs,
   * so the check reflects the current set of ports.
   */
  private fun isBackendPortAlreadyForwarded(port: Int): Boolean {
    return ForwardedPortsFilter.filterBackendForwardedPorts(PerClientPortForwardingManager.getInstance(getControllerSession(application)).ports, port).isNotEmpty()
  }

  private fun isFrontendPortAlreadyForwarded(port: Int): Boolean {
    return ForwardedPortsFilter.filterFrontendForwardedPorts(PerClientPortForwardingManager.getInstance(getControllerSession(application)).ports, port).isNotEmpty()
  }

  /**
   * Rebuilds the local port cell, icon and tooltip for the given status, reading the current port
   * and the local and remote values from their properties.
   */
  private fun updatePortStatus(
    status: PortForwardingStatus,
    remotePortValueTextBox: BeTextBox,
    localPortWithUrlGrid: BeGrid,
  ) {
    val icon: Icon
    val tooltipTextMessage: String

    val currentForwardedPort = forwardedPortProperty.value
    @Suppress("HardCodedStringLiteral") val localPort = localPortValueProperty.value
    val remotePortNumber = remotePortValueProperty.value

    when (status) {
      is PortForwardingStatus.Success -> {
        // Once forwarding succeeded, the remote port can no longer be edited.
        remotePortValueTextBox.enabled.set(false)
        if (currentForwardedPort != null) {
          val localUrlLink = createLocalUrlLink(lifetime, forwardedPort = currentForwardedPort, localPortValue = localPort, remotePortValue = remotePortNumber)
          localPortWithUrlGrid.setElement(localUrlLink)

          // Icon and tooltip come from the port presentation when set, falling back to the
          // forwarded defaults.
          icon = currentForwardedPort.presentation.icon ?: forwardedIcon
          tooltipTextMessage = currentForwardedPort.presentation.tooltip ?: forwardedStateTooltipMessage
        }
        else {
          // Success without an attached port shows the error icon and tooltip and leaves the
          // grid's element unchanged.
          icon = AllIcons.General.BalloonError
          tooltipTextMessage = errorTooltipMessage
        }
        tooltipProperty.set(tooltipTextMessage)
        statusProperty.icon.set(icon)
      }

      is PortForwardingStatus.Pending -> {
        icon = status.defaultIcon
        tooltipTextMessage = status.getMessage(currentForwardedPort)

        val localTextBoxValidationFunction = getLocalPortTextBoxValidator()
        // A new local text box bound to localPortValueProperty replaces the grid element on each
        // Pending update, and its validation results feed localPortHasError.
        val localTextBox = textBox(localPortValueProperty, lifetime)
          .withValidationRule(lifetime, localTextBoxValidationFunction)
          .also { textBox ->
            textBox.validationResult.advise(lifetime) { result ->
              localPortHasError = result.state != ValidationStates.validationPassed
              myHasError.set(remotePortHasError || localPortHasError)
            }
          }
        localPortWithUrlGrid.setElement(localTextBox)

        tooltipProperty.set(tooltipTextMessage)
        statusProperty.icon.set(icon)
      }

      is PortForwardingStatus.Error -> {
        // The reason carried by Error is not used here; the cell shows the shared error tooltip
        // text as a label.
        icon = errorIcon
        tooltipTextMessage = errorTooltipMessage

        val localUrlLinkLabel = label(errorTooltipMessage)
        localPortWithUrlGrid.setElement(localUrlLinkLabel)

        tooltipProperty.set(tooltipTextMessage)
        statusProperty.icon.set(icon)
      }
    }
  }

  private fun updateRowAsReadonly(
    remotePortValueTextBox: BeTextBox,
    localPortWithUrlGrid: BeGrid,
    nameTextBox: BeTextBox,
  ) {
    // The read-only tooltip replaces any status tooltip set earlier.
    tooltipProperty.set(readOnlyTooltipText)

    val forwardedPort = forwardedPortProperty.value
    // With no port attached the grid keeps its current element and is only disabled.
    if (forwardedPort != null) {
      val localUrlLinkLabel = createLocalUrlLink(lifetime, forwardedPort, localPortValueProperty.value, remotePortValueProperty.value)
      localPortWithUrlGrid.setElement(localUrlLinkLabel)
    }

    remotePortValueTextBox.enabled.set(false)
    localPortWithUrlGrid.enabled.set(false)
    nameTextBox.enabled.set(false)
  }

  private fun updateRowAsExposed(
    portConfiguration: PortConfiguration.UrlExposure,
    remotePortValueTextBox: BeTextBox,
    localPortUrlGrid: BeGrid,
  ) {
    // The local value becomes the exposed URL, so the link's text and target are both that URL.
    localPortValueProperty.set(portConfiguration.exposedUrl)
    val localUrlLink = link(localPortValueProperty.value, lifetime, portConfiguration.exposedUrl)
    localPortUrlGrid.setElement(localUrlLink)

    remotePortValueTextBox.enabled.set(false)
    localPortUrlGrid.enabled.set(false)
  }

  companion object {
    // Packed string data of this class, unpacked once when the class is loaded
    private val stringTable: Array<String?> = arrayOfNulls<String>(40).also { table ->
      val count = unpackStrings(table, 0, "", 8, 10, ::stringRoundKey)
      // The second call starts at the count returned by the first, appending its entries after
      // them.
      unpackStrings(table, count, "", 12, 127, ::stringRoundKey)
    }
    /**
     * Cache of decoded entries, indexed by the same slot as stringTable.
     */
    private val decodedStrings = arrayOfNulls<String>(40)

    // Packed string data of the companion, unpacked once when the class is loaded
    private val secondaryStringTable: Array<String?> = arrayOfNulls<String>(3).also { table ->
      unpackStrings(table, 0, "", 59, 22, ::secondaryStringRoundKey)
    }
    /**
     * Cache of decoded entries, indexed by the same slot as secondaryStringTable.
     */
    private val decodedSecondaryStrings = arrayOfNulls<String>(3)

    /**
     * Inclusive range check, used by every port validation and by advisePortValueUpdate.
     */
    private fun isPortNumberValid(port: Int): Boolean {
      return port in PortForwardingConfiguration.validPortsRange
    }

    /**
     * These are getters, so each access performs a bundle lookup; the key itself is decoded only
     * once thanks to the cache.
     */
    private val errorTooltipMessage: @Nls String
      get() = SplitBackendBundle.message(decodeSecondaryString(-1337358531, -1337344133, 84152631562918L.toInt()))
    private val forwardedStateTooltipMessage: @Nls String
      get() = SplitBackendBundle.message(decodeSecondaryString(-529052557, 529048534, 43590152149481L.toInt()))
    private val readOnlyTooltipText: @Nls String
      get() = SplitBackendBundle.message(decodeSecondaryString(-1376199782, 1376220447, 130121705410051L.toInt()))

    private val forwardedIcon = AllIcons.General.InspectionsOK
    private val errorIcon = AllIcons.General.BalloonError

    /**
     * Used only by the debug messages in getValidPortNumberOrNull.
     */
    private val logger = logger<Companion>()

    /**
     * Splits [data] into length-prefixed chunks, unmasks each chunk and stores it in [table] starting at [start].
     * Returns the index after the last stored entry.
     */
    private fun unpackStrings(table: Array<String?>, start: Int, data: String, firstChunkLength: Int, key: Int, roundKey: (Int) -> Int): Int {
      // The first chunk has the given length; each following chunk is preceded by one char whose
      // code is that chunk's length.
      var count = start
      var chunkLength = firstChunkLength
      var position = 0
      while (true) {
        val chars = data.substring(position, position + chunkLength).toCharArray()
        var index = 0
        do {
          // Each char is XORed with key XOR the round key for its index mod 7, e.g. key 1 and
          // round key 3 give a mask of 2.
          chars[index] = (chars[index].code xor (key xor roundKey(index % 7))).toChar()
          index++
        } while (index < chars.size)
        // Interned so repeated entries share one instance.
        table[count++] = String(chars).intern()
        position += chunkLength
        // Stops once the data is used up and returns the next free table index.
        if (position >= data.length) return count
        chunkLength = data[position].code
        position++
      }
    }

    /**
     * Binds the primary table to its cache, its fixed mask and stringShift.
     */
    private fun decodeString(slotKey: Int, cipherKey: Int, salt: Int): String =
      decodeFromTable(stringTable, decodedStrings, 0xffffe634.toInt(), ::stringShift, slotKey, cipherKey, salt)

    /**
     * Binds the secondary table to its cache, its fixed mask and secondaryStringShift.
     */
    private fun decodeSecondaryString(slotKey: Int, cipherKey: Int, salt: Int): String =
      decodeFromTable(secondaryStringTable, decodedSecondaryStrings, 0xffff959b.toInt(), ::secondaryStringShift, slotKey, cipherKey, salt)

    /**
     * Decodes the table entry selected by [slotKey] and [salt] once and caches the result.
     */
    private fun decodeFromTable(
      table: Array<String?>,
      cache: Array<String?>,
      mask: Int,
      shift: (Int) -> Int,
      slotKey: Int,
      cipherKey: Int,
      salt: Int,
    ): String {
      // Only the low 16 bits are kept, and the result must be a valid index into table and cache
      // (40 or 3 entries), or the lookup throws.
      val slot = (slotKey xor salt xor mask) and 0xffff
      // Each slot is decoded at most once per cache; later calls return the stored string.
      cache[slot]?.let { return it }
      val chars = table[slot]!!.toCharArray()
      // The low byte of the first char, passed through the shift table, gives an offset subtracted
      // from both starting keys.
      val offset = shift(chars[0].code and 0xff)
      val mixed = cipherKey xor salt
      // The low byte of cipherKey XOR salt, minus the offset and wrapped into 0..255, e.g. 5 minus
      // 10 gives -5 and then 251.
      var evenKey = (mixed and 0xff) - offset
      if (evenKey < 0) evenKey += 256
      // The second byte of cipherKey XOR salt, minus the offset and wrapped the same way.
      var oddKey = ((mixed and 0xffff) ushr 8) - offset
      if (oddKey < 0) oddKey += 256
      // Even and odd indexes use separate keys; after each char its key is rotated right by 3
      // within 8 bits and XORed with the decoded char, e.g. key 1 rotates to 32, so every char
      // depends on earlier chars of the same parity.
      for (index in chars.indices) {
        if (index % 2 == 0) {
          chars[index] = (chars[index].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[index].code) and 0xff
        }
        else {
          chars[index] = (chars[index].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[index].code) and 0xff
        }
      }
      // Interned and stored so later lookups for this slot skip decoding.
      val decoded = String(chars).intern()
      cache[slot] = decoded
      return decoded
    }

    /**
     * Round key for positions 0 to 5; every other position mod 7, i.e. 6, gets the else value.
     */
    private fun stringRoundKey(index: Int): Int = when (index) {
      0 -> 28; 1 -> 65; 2 -> 58; 3 -> 115; 4 -> 67; 5 -> 9; else -> 45
    }

    /**
     * Same scheme as stringRoundKey with its own values.
     */
    private fun secondaryStringRoundKey(index: Int): Int = when (index) {
      0 -> 63; 1 -> 62; 2 -> 4; 3 -> 48; 4 -> 119; 5 -> 88; else -> 28
    }

    /**
     * Fixed lookup from a byte to an offset; every input not listed, including 255, gets the else
     * value.
     */
    private fun stringShift(value: Int): Int = when (value) {
      0 -> 102; 1 -> 118; 2 -> 221; 3 -> 181; 4 -> 170; 5 -> 201; 6 -> 249; 7 -> 215
      8 -> 7; 9 -> 34; 10 -> 212; 11 -> 49; 12 -> 195; 13 -> 234; 14 -> 36; 15 -> 204
      16 -> 244; 17 -> 70; 18 -> 171; 19 -> 13; 20 -> 71; 21 -> 255; 22 -> 52; 23 -> 134
      24 -> 131; 25 -> 72; 26 -> 229; 27 -> 47; 28 -> 136; 29 -> 243; 30 -> 119; 31 -> 144
      32 -> 252; 33 -> 156; 34 -> 166; 35 -> 37; 36 -> 193; 37 -> 145; 38 -> 33; 39 -> 190
      40 -> 254; 41 -> 41; 42 -> 28; 43 -> 177; 44 -> 130; 45 -> 179; 46 -> 157; 47 -> 251
      48 -> 68; 49 -> 81; 50 -> 132; 51 -> 242; 52 -> 196; 53 -> 245; 54 -> 227; 55 -> 224
      56 -> 91; 57 -> 58; 58 -> 64; 59 -> 113; 60 -> 148; 61 -> 60; 62 -> 121; 63 -> 43
      64 -> 138; 65 -> 90; 66 -> 54; 67 -> 5; 68 -> 51; 69 -> 56; 70 -> 143; 71 -> 203
      72 -> 19; 73 -> 45; 74 -> 101; 75 -> 173; 76 -> 213; 77 -> 209; 78 -> 199; 79 -> 192
      80 -> 76; 81 -> 40; 82 -> 152; 83 -> 11; 84 -> 110; 85 -> 208; 86 -> 198; 87 -> 103
      88 -> 99; 89 -> 200; 90 -> 153; 91 -> 236; 92 -> 222; 93 -> 105; 94 -> 154; 95 -> 219
      96 -> 176; 97 -> 150; 98 -> 207; 99 -> 123; 100 -> 214; 101 -> 182; 102 -> 240; 103 -> 10
      104 -> 126; 105 -> 69; 106 -> 2; 107 -> 97; 108 -> 129; 109 -> 149; 110 -> 57; 111 -> 78
      112 -> 53; 113 -> 22; 114 -> 117; 115 -> 31; 116 -> 85; 117 -> 160; 118 -> 79; 119 -> 194
      120 -> 6; 121 -> 29; 122 -> 14; 123 -> 30; 124 -> 83; 125 -> 133; 126 -> 238; 127 -> 216
      128 -> 16; 129 -> 128; 130 -> 235; 131 -> 9; 132 -> 61; 133 -> 115; 134 -> 66; 135 -> 109
      136 -> 223; 137 -> 211; 138 -> 146; 139 -> 210; 140 -> 96; 141 -> 67; 142 -> 248; 143 -> 233
      144 -> 17; 145 -> 137; 146 -> 48; 147 -> 89; 148 -> 189; 149 -> 191; 150 -> 127; 151 -> 124
      152 -> 107; 153 -> 197; 154 -> 100; 155 -> 27; 156 -> 77; 157 -> 253; 158 -> 42; 159 -> 75
      160 -> 82; 161 -> 142; 162 -> 163; 163 -> 32; 164 -> 15; 165 -> 73; 166 -> 120; 167 -> 46
      168 -> 158; 169 -> 161; 170 -> 241; 171 -> 12; 172 -> 55; 173 -> 95; 174 -> 230; 175 -> 185
      176 -> 106; 177 -> 164; 178 -> 184; 179 -> 80; 180 -> 231; 181 -> 237; 182 -> 172; 183 -> 246
      184 -> 135; 185 -> 180; 186 -> 155; 187 -> 65; 188 -> 116; 189 -> 114; 190 -> 108; 191 -> 23
      192 -> 169; 193 -> 168; 194 -> 88; 195 -> 50; 196 -> 162; 197 -> 39; 198 -> 140; 199 -> 218
      200 -> 139; 201 -> 44; 202 -> 1; 203 -> 122; 204 -> 86; 205 -> 250; 206 -> 183; 207 -> 92
      208 -> 8; 209 -> 125; 210 -> 35; 211 -> 84; 212 -> 167; 213 -> 151; 214 -> 186; 215 -> 26
      216 -> 112; 217 -> 165; 218 -> 220; 219 -> 187; 220 -> 159; 221 -> 94; 222 -> 0; 223 -> 141
      224 -> 38; 225 -> 225; 226 -> 205; 227 -> 87; 228 -> 175; 229 -> 18; 230 -> 3; 231 -> 93
      232 -> 24; 233 -> 202; 234 -> 206; 235 -> 239; 236 -> 232; 237 -> 228; 238 -> 104; 239 -> 59
      240 -> 247; 241 -> 63; 242 -> 188; 243 -> 25; 244 -> 174; 245 -> 147; 246 -> 20; 247 -> 98
      248 -> 21; 249 -> 4; 250 -> 226; 251 -> 62; 252 -> 178; 253 -> 74; 254 -> 111; else -> 217
    }

    /**
     * Fixed lookup for the secondary table, with the same shape as stringShift.
     */
    private fun secondaryStringShift(value: Int): Int = when (value) {
      0 -> 29; 1 -> 242; 2 -> 189; 3 -> 89; 4 -> 66; 5 -> 180; 6 -> 130; 7 -> 140
      8 -> 45; 9 -> 83; 10 -> 65; 11 -> 57; 12 -> 22; 13 -> 155; 14 -> 15; 15 -> 151
      16 -> 20; 17 -> 36; 18 -> 122; 19 -> 112; 20 -> 176; 21 -> 113; 22 -> 105; 23 -> 81
      24 -> 55; 25 -> 43; 26 -> 196; 27 -> 243; 28 -> 192; 29 -> 239; 30 -> 135; 31 -> 47
      32 -> 170; 33 -> 72; 34 -> 93; 35 -> 147; 36 -> 106; 37 -> 0; 38 -> 119; 39 -> 131
      40 -> 154; 41 -> 219; 42 -> 13; 43 -> 116; 44 -> 74; 45 -> 9; 46 -> 193; 47 -> 58
      48 -> 169; 49 -> 61; 50 -> 17; 51 -> 121; 52 -> 225; 53 -> 143; 54 -> 230; 55 -> 184
      56 -> 141; 57 -> 73; 58 -> 2; 59 -> 207; 60 -> 174; 61 -> 88; 62 -> 80; 63 -> 4
      64 -> 148; 65 -> 197; 66 -> 152; 67 -> 178; 68 -> 150; 69 -> 185; 70 -> 120; 71 -> 31
      72 -> 179; 73 -> 32; 74 -> 224; 75 -> 238; 76 -> 53; 77 -> 23; 78 -> 124; 79 -> 92
      80 -> 71; 81 -> 254; 82 -> 28; 83 -> 10; 84 -> 149; 85 -> 7; 86 -> 182; 87 -> 90
      88 -> 146; 89 -> 227; 90 -> 50; 91 -> 30; 92 -> 62; 93 -> 203; 94 -> 16; 95 -> 223
      96 -> 236; 97 -> 5; 98 -> 59; 99 -> 115; 100 -> 137; 101 -> 157; 102 -> 187; 103 -> 35
      104 -> 226; 105 -> 129; 106 -> 76; 107 -> 200; 108 -> 103; 109 -> 39; 110 -> 159; 111 -> 114
      112 -> 14; 113 -> 24; 114 -> 37; 115 -> 201; 116 -> 247; 117 -> 107; 118 -> 210; 119 -> 127
      120 -> 97; 121 -> 46; 122 -> 8; 123 -> 123; 124 -> 60; 125 -> 245; 126 -> 191; 127 -> 79
      128 -> 145; 129 -> 173; 130 -> 95; 131 -> 208; 132 -> 51; 133 -> 248; 134 -> 233; 135 -> 172
      136 -> 64; 137 -> 166; 138 -> 186; 139 -> 240; 140 -> 249; 141 -> 68; 142 -> 206; 143 -> 18
      144 -> 38; 145 -> 118; 146 -> 44; 147 -> 49; 148 -> 204; 149 -> 91; 150 -> 190; 151 -> 156
      152 -> 125; 153 -> 11; 154 -> 132; 155 -> 144; 156 -> 163; 157 -> 117; 158 -> 69; 159 -> 21
      160 -> 217; 161 -> 54; 162 -> 251; 163 -> 194; 164 -> 232; 165 -> 250; 166 -> 246; 167 -> 25
      168 -> 98; 169 -> 1; 170 -> 214; 171 -> 213; 172 -> 67; 173 -> 209; 174 -> 94; 175 -> 162
      176 -> 126; 177 -> 27; 178 -> 6; 179 -> 84; 180 -> 211; 181 -> 86; 182 -> 134; 183 -> 255
      184 -> 63; 185 -> 78; 186 -> 198; 187 -> 244; 188 -> 218; 189 -> 96; 190 -> 75; 191 -> 158
      192 -> 19; 193 -> 82; 194 -> 52; 195 -> 110; 196 -> 161; 197 -> 142; 198 -> 235; 199 -> 237
      200 -> 42; 201 -> 165; 202 -> 171; 203 -> 41; 204 -> 139; 205 -> 108; 206 -> 85; 207 -> 241
      208 -> 188; 209 -> 234; 210 -> 3; 211 -> 199; 212 -> 228; 213 -> 34; 214 -> 138; 215 -> 164
      216 -> 128; 217 -> 168; 218 -> 205; 219 -> 109; 220 -> 48; 221 -> 133; 222 -> 87; 223 -> 220
      224 -> 40; 225 -> 177; 226 -> 183; 227 -> 222; 228 -> 70; 229 -> 181; 230 -> 99; 231 -> 77
      232 -> 104; 233 -> 160; 234 -> 195; 235 -> 229; 236 -> 111; 237 -> 252; 238 -> 100; 239 -> 136
      240 -> 153; 241 -> 216; 242 -> 212; 243 -> 231; 244 -> 175; 245 -> 253; 246 -> 33; 247 -> 102
      248 -> 26; 249 -> 221; 250 -> 101; 251 -> 202; 252 -> 215; 253 -> 12; 254 -> 56; else -> 167
    }
  }
}
