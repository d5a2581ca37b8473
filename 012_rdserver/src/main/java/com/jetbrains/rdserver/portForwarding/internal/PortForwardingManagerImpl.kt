/*
 * Keeps the server-side list of forwarded ports and controls how entries are added to it and
 * removed from it. Subclasses add ports through createDirectPort or createReversePort. Both
 * require the event dispatch thread and the enabled flag, and both build a ForwardedPortImpl and
 * validate it against a snapshot of the current list before appending it. The reverse path also
 * suspends to ask for confirmation through the controller session's protocol model. removePort
 * marks a port invalid before dropping it, and the getPorts overloads return fresh lists. Log and
 * error texts come from a string table that is decoded lazily and cached per slot.
 */
package com.jetbrains.rdserver.portForwarding.internal

import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.application
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.jetbrains.codeWithMe.model.portForwardingModel
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortAlreadyForwardedException
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingResult
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortPresentation
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isGlobalForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.reactive.IViewableList
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.portForwarding.PortForwardingConfiguration
import com.jetbrains.rdserver.portForwarding.internal.configuration.PerClientTcpForwardingConfigurationImpl
import com.jetbrains.rdserver.portForwarding.internal.configuration.PerClientTcpReversedForwardingConfigurationImpl
import com.jetbrains.rdserver.unattendedHost.getControllerSessionOrNull

/**
 * Abstract service base: subclasses supply the public creation API and build on the protected
 * createPort, createDirectPort and createReversePort, which all funnel into the single mutable
 * list below.
 */
abstract class PortForwardingManagerImpl : LifetimedService(), PortForwardingManager {
  /**
   * Gate for every creation path: assertPortForwardingEnabled reads this through
   * isPortForwardingEnabled, so ports can only be added while it holds true; removal and queries
   * are not gated.
   */
  val portForwardingEnabled = Property(false) // false by default

  /**
   * Only this class mutates the list; typing it as ForwardedPortImpl is what lets removePort cast
   * any member back to the implementation type.
   */
  private val mutableForwardedPortsList = ViewableList<ForwardedPortImpl>()
  /**
   * Read-only viewable view of the same list, so other code in the module can observe additions
   * and removals without being able to mutate it.
   */
  internal val forwardedPorts: IViewableList<ForwardedPortImpl> get() = mutableForwardedPortsList

  companion object {
    // Strings are kept encrypted and decoded on first use.
    private val encryptedStrings: Array<String?> = unpackStrings()
    /**
     * Cache of decoded strings, indexed by the same slot number decryptString computes; an entry
     * stays null until its first use and is reused afterwards.
     */
    private val decryptedStrings = arrayOfNulls<String>(36)
    private val logger = Logger.getInstance(PortForwardingManagerImpl::class.java)

    /**
     * Fills the encoded table by walking the packed text in chunks: each chunk's characters are
     * XORed with seed xor a mask that cycles over seven values by position, and the result is
     * interned into the next array slot.
     */
    private fun unpackStrings(): Array<String?> {
      val strings = arrayOfNulls<String>(36)
      var count = 0
      var packed = ""
      var packedLength = packed.length
      var chunkLength = 6
      var offset = -1
      var seed = 82
      var secondPart = false
      while (true) {
        offset++
        val chars = packed.substring(offset, offset + chunkLength).toCharArray()
        var i = 0
        do {
          val mask = when (i % 7) {
            0 -> 125
            1 -> 68
            2 -> 37
            3 -> 93
            4 -> 43
            5 -> 77
            else -> 112
          }
          // The key depends only on the position within the chunk (i % 7) and the current seed,
          // not on earlier characters.
          chars[i] = (chars[i].code xor (seed xor mask)).toChar()
          i++
        } while (i < chars.size)
        strings[count++] = String(chars).intern()
        offset += chunkLength
        // The character right after a chunk gives the next chunk's length; the loop continues
        // while such a character exists.
        if (offset < packedLength) {
          chunkLength = packed[offset].code
          continue
        }
        // A second packed text is processed with its own seed and a first chunk length of
        // '/'.code; the secondPart flag ends the loop after that pass.
        if (secondPart) {
          break
        }
        packed = ""
        packedLength = packed.length
        chunkLength = '/'.code
        offset = -1
        seed = 16
        secondPart = true
      }
      return strings
    }

    /**
     * Maps (id, seed) to a table slot and decodes that slot once. The key pair comes from salt xor
     * seed, adjusted by a substitution value chosen from the slot text's first character, so the
     * same slot must always be requested with the same salt and seed.
     */
    private fun decryptString(id: Int, salt: Int, seed: Int): String {
      // Only the low 16 bits of id xor seed xor 0x78d5 count, and the result must land within the
      // 36 table slots or the array access throws.
      val slot = (id xor seed xor 0x78d5) and 0xffff
      if (decryptedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        val shift = when (chars[0].code and 0xff) {
          0 -> 187; 1 -> 44; 2 -> 43; 3 -> 211; 4 -> 151; 5 -> 221; 6 -> 146; 7 -> 241
          8 -> 150; 9 -> 18; 10 -> 17; 11 -> 123; 12 -> 142; 13 -> 224; 14 -> 186; 15 -> 238
          16 -> 194; 17 -> 245; 18 -> 133; 19 -> 109; 20 -> 107; 21 -> 38; 22 -> 35; 23 -> 246
          24 -> 129; 25 -> 220; 26 -> 176; 27 -> 23; 28 -> 227; 29 -> 192; 30 -> 42; 31 -> 85
          32 -> 132; 33 -> 80; 34 -> 59; 35 -> 199; 36 -> 22; 37 -> 25; 38 -> 64; 39 -> 74
          40 -> 106; 41 -> 137; 42 -> 33; 43 -> 212; 44 -> 233; 45 -> 30; 46 -> 202; 47 -> 229
          48 -> 86; 49 -> 210; 50 -> 203; 51 -> 1; 52 -> 47; 53 -> 0; 54 -> 83; 55 -> 169
          56 -> 111; 57 -> 26; 58 -> 78; 59 -> 122; 60 -> 136; 61 -> 119; 62 -> 232; 63 -> 103
          64 -> 201; 65 -> 242; 66 -> 87; 67 -> 56; 68 -> 61; 69 -> 213; 70 -> 139; 71 -> 94
          72 -> 90; 73 -> 173; 74 -> 95; 75 -> 66; 76 -> 180; 77 -> 228; 78 -> 5; 79 -> 65
          80 -> 118; 81 -> 131; 82 -> 98; 83 -> 14; 84 -> 75; 85 -> 251; 86 -> 84; 87 -> 155
          88 -> 96; 89 -> 128; 90 -> 161; 91 -> 34; 92 -> 97; 93 -> 205; 94 -> 120; 95 -> 234
          96 -> 70; 97 -> 37; 98 -> 52; 99 -> 67; 100 -> 149; 101 -> 255; 102 -> 51; 103 -> 58
          104 -> 160; 105 -> 189; 106 -> 165; 107 -> 195; 108 -> 250; 109 -> 215; 110 -> 198; 111 -> 175
          112 -> 57; 113 -> 243; 114 -> 100; 115 -> 230; 116 -> 216; 117 -> 101; 118 -> 193; 119 -> 92
          120 -> 113; 121 -> 49; 122 -> 141; 123 -> 147; 124 -> 72; 125 -> 11; 126 -> 157; 127 -> 200
          128 -> 60; 129 -> 190; 130 -> 69; 131 -> 252; 132 -> 145; 133 -> 219; 134 -> 8; 135 -> 10
          136 -> 116; 137 -> 181; 138 -> 3; 139 -> 177; 140 -> 162; 141 -> 140; 142 -> 20; 143 -> 170
          144 -> 167; 145 -> 249; 146 -> 55; 147 -> 196; 148 -> 19; 149 -> 135; 150 -> 117; 151 -> 73
          152 -> 124; 153 -> 222; 154 -> 235; 155 -> 88; 156 -> 158; 157 -> 62; 158 -> 81; 159 -> 105
          160 -> 115; 161 -> 2; 162 -> 237; 163 -> 152; 164 -> 164; 165 -> 197; 166 -> 12; 167 -> 247
          168 -> 159; 169 -> 24; 170 -> 172; 171 -> 125; 172 -> 16; 173 -> 183; 174 -> 236; 175 -> 218
          176 -> 82; 177 -> 104; 178 -> 231; 179 -> 108; 180 -> 6; 181 -> 40; 182 -> 154; 183 -> 240
          184 -> 126; 185 -> 156; 186 -> 226; 187 -> 36; 188 -> 208; 189 -> 28; 190 -> 248; 191 -> 168
          192 -> 214; 193 -> 254; 194 -> 179; 195 -> 207; 196 -> 174; 197 -> 130; 198 -> 15; 199 -> 48
          200 -> 182; 201 -> 110; 202 -> 39; 203 -> 102; 204 -> 185; 205 -> 54; 206 -> 77; 207 -> 121
          208 -> 188; 209 -> 76; 210 -> 89; 211 -> 144; 212 -> 32; 213 -> 21; 214 -> 143; 215 -> 239
          216 -> 166; 217 -> 163; 218 -> 63; 219 -> 114; 220 -> 68; 221 -> 29; 222 -> 27; 223 -> 7
          224 -> 178; 225 -> 41; 226 -> 93; 227 -> 4; 228 -> 225; 229 -> 79; 230 -> 31; 231 -> 71
          232 -> 217; 233 -> 209; 234 -> 191; 235 -> 112; 236 -> 127; 237 -> 223; 238 -> 91; 239 -> 153
          240 -> 46; 241 -> 13; 242 -> 204; 243 -> 9; 244 -> 148; 245 -> 138; 246 -> 45; 247 -> 134
          248 -> 244; 249 -> 50; 250 -> 184; 251 -> 171; 252 -> 206; 253 -> 253; 254 -> 53
          else -> 99
        }
        val mixed = salt xor seed
        // evenKey is the low byte of salt xor seed minus the substitution value, wrapped into
        // 0..255; for example a low byte of 10 minus 44 gives -34, which becomes 222.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        // oddKey uses the second byte of salt xor seed in the same way.
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions each use their own running key; after a character is decoded, its
        // key is rotated right by 3 within 8 bits and XORed with the decoded character. For
        // example, key 0x01 rotates to 0x20 before the XOR, so each output depends on every
        // earlier character of the same parity.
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
        // The decoded result is stored before returning, so later calls for the same slot skip the
        // whole decoding step.
        decryptedStrings[slot] = String(chars).intern()
      }
      return decryptedStrings[slot]!!
    }
  }

  override fun isPortForwardingEnabled(): Boolean {
    return portForwardingEnabled.value
  }

  @RequiresEdt
  override fun removePort(port: ForwardedPort): Boolean {
    val portNumber = port.targetPortNumber
    // Logs the target port number before the membership test, so unknown ports are logged too.
    logger.info("${decryptString(542647841, 542661176, 542662373)}$portNumber")
    // Membership uses the list's equality check; a port that is not in the list is never cast or
    // marked.
    if (port in mutableForwardedPortsList) {
      (port as ForwardedPortImpl).valid = false
      // Returns the list's own result, which is true here because membership was just confirmed on
      // the same thread.
      return mutableForwardedPortsList.remove(port)
    }
    else {
      if (logger.isDebugEnabled) {
        // The detail message is built only when debug logging is on.
        logger.debug("${decryptString(542647842, 542644732, 542662373)}${port.targetPortNumber}${decryptString(542647843, 542640003, 542662373)}", null)
      }
      return false
    }
  }

  @RequiresEdt
  override fun getPorts(label: String): List<ForwardedPort> {
    // Returns a new list of ports whose label set contains the exact label; an empty result means
    // no port carries it.
    return mutableForwardedPortsList.filter { label in it.labels }
  }

  @RequiresEdt
  override fun getPorts(): List<ForwardedPort> {
    // Copies the list, so callers iterating the result are not affected by later additions or
    // removals.
    return mutableForwardedPortsList.toList()
  }

  @RequiresEdt
  @Deprecated("Please use getPorts() method instead " +
              "or consider using methods from one of the dedicated interfaces: [GlobalPortForwardingManager] or [PerClientPortForwardingManager].")
  override fun getPorts(hostPortNumber: Int): List<ForwardedPort> {
    // Only DIRECT ports are considered, so reversed or exposed ports with the same target number
    // are not returned.
    return ForwardedPortsFilter.filterForwardedPortsByTargetPortNumber(forwardedPorts,
                                                                       PortDirectionType.DIRECT,
                                                                       hostPortNumber)
  }

  private fun assertPortForwardingEnabled() {
    // require throws IllegalArgumentException with the decoded message when forwarding is
    // disabled.
    require(isPortForwardingEnabled()) { decryptString(1172470779, 1172442121, 1172439867) }
  }

  /**
   * Produces the label used in the creation log: the exposed URL for URL exposure, the forwarding
   * type's text for TCP forwarding, and an IllegalStateException for any other configuration
   * class.
   */
  private fun getMoniker(configuration: PortConfiguration): String {
    return when (configuration) {
      is PortConfiguration.UrlExposure -> { // Url Exposure
        // The return inside the branch exits the function directly with the URL.
        return configuration.exposedUrl
      }
      is PortConfiguration.TcpForwarding -> { // TCP Forwarding
        configuration.type.toString()
      }
      else -> {
        error("${decryptString(-1811228648, -1811234361, -1811242789)}${configuration::class.java}")
      }
    }
  }

  /**
   * Checks whether the updated port internal fields adheres to specs.
   *
   * @throws IllegalStateException if port target port number is set outside of a valid range
   * @throws PortAlreadyForwardedException if the target port number is already forwarded
   */
  private fun checkPort(port: ForwardedPort, isPerClient: Boolean) {
    // Check host port number.
    val validPortsRange = PortForwardingConfiguration.validPortsRange
    // check throws IllegalStateException when the target port falls outside
    // PortForwardingConfiguration.validPortsRange.
    check(port.targetPortNumber in validPortsRange) {
      "${decryptString(1849403486, -1849413780, 1849413788)}${port.targetPortNumber}${decryptString(1849403473, 1849398005, 1849413788)}"
    }
    val configuration = port.configuration
    // Branches are tried top-down: a global configuration passed with isPerClient true falls
    // through, and it is rejected with an error unless it is also an exposed port.
    when {
      // Global port forwarding
      configuration.isGlobalForwardedPort() && !isPerClient -> {
        assertPortNotForwarded(port.targetPortNumber)
      }
      // Per-client port forwarding
      configuration is PerClientTcpForwardingConfigurationImpl && isPerClient -> {
        // For per-client forwarding, the preferred number is range-checked before the target
        // number is tested for conflicts.
        assertPortNumber(configuration.attributes.preferredPortNumber)
        assertPortNotForwarded(port.targetPortNumber)
      }
      configuration is PerClientTcpReversedForwardingConfigurationImpl && isPerClient -> {
        assertPortNumber(configuration.attributes.preferredPortNumber)
        assertPortNotForwarded(port.targetPortNumber)
      }
      // Port exposure
      configuration.isExposedPort() -> {
        // no checks were implemented so far
      }
      else -> {
        error("${decryptString(1849403472, -1849410265, 1849413788)}${configuration::class.java.name}")
      }
    }
  }

  /**
   * Checks that the preferred [portNumber] is in the valid ports range.
   *
   * @throws IllegalStateException in case when [portNumber] is out of range
   */
  private fun assertPortNumber(portNumber: Int) {
    // Unlike the check-based helpers, this raises through error, which gives the same
    // IllegalStateException type.
    if (portNumber !in PortForwardingConfiguration.validPortsRange) {
      error("${decryptString(629939046, 629948503, 629957545)}$portNumber")
    }
  }

  /**
   * Checks if the [portNumber] is in the valid ports range.
   *
   * @throws IllegalStateException in case when [portNumber] is wrong
   */
  private fun assertPortNumberInRange(portNumber: Int) {
    check(portNumber in PortForwardingConfiguration.validPortsRange) {
      "${decryptString(2100212611, 2100205121, 2100218701)}${PortForwardingConfiguration.validPortsRange}${decryptString(2100212612, -2100226542, 2100218701)}$portNumber"
    }
  }

  /**
   * Checks whether the target port [portNumber] number is already forwarded.
   * Raises a [PortAlreadyForwardedException] in case when the backend port
   * [portNumber] is already forwarded.
   */
  private fun assertPortNotForwarded(portNumber: Int) {
    // A conflict is any already forwarded port that the backend filter matches on this number; the
    // exception carries the first match.
    val forwardedPorts = ForwardedPortsFilter.filterBackendForwardedPorts(forwardedPorts, portNumber)
    if (forwardedPorts.isNotEmpty()) {
      throw PortAlreadyForwardedException("${decryptString(860720725, -860741527, 860747421)}$portNumber${decryptString(860720726, -860747014, 860747421)}", forwardedPorts.first())
    }
  }

  /**
   * Check if [portNumber] is allowed for specified [configuration] and [presentation].
   * @throws PortAlreadyForwardedException if this port is forwarded already.
   * @throws IllegalStateException if the port cannot be forwarded for another reason.
   */
  @Deprecated("Please use tryCreatePort() method instead.")
  protected fun createPort(portNumber: Int,
                           labels: Set<String>,
                           configuration: PortConfiguration,
                           presentation: PortPresentation): ForwardedPort {
    // Deprecated wrapper that turns the result-based API back into exceptions: a conflict becomes
    // PortAlreadyForwardedException, and any other error becomes IllegalStateException.
    return when (val result = createDirectPort(portNumber, configuration, presentation, labels)) {
      is PortForwardingResult.Success -> {
        result.port
      }
      else -> {
        // Every non-Success result is treated as an Error; the cast throws ClassCastException if
        // another result subtype appears here.
        result as PortForwardingResult.Error
        when (result) {
          is PortForwardingResult.PortAlreadyForwarded -> {
            val isPerClientReversed = configuration.isPerClientReversedForwardedPort()
            // Per-client reversed ports conflict on the frontend side, other ports on the backend
            // side, so the lookup side matches the kind of port being created.
            val alreadyForwardedPort = if (isPerClientReversed) {
              ForwardedPortsFilter.filterFrontendForwardedPorts(forwardedPorts, portNumber)
            }
            else {
              ForwardedPortsFilter.filterBackendForwardedPorts(forwardedPorts, portNumber)
            }
            // single() requires exactly one conflicting port; zero or several matches throw
            // instead of PortAlreadyForwardedException.
            throw PortAlreadyForwardedException(result.message, alreadyForwardedPort.single())
          }
          else -> error(result.message)
        }
      }
    }
  }

  protected fun createDirectPort(
    portNumber: Int,
    configuration: PortConfiguration,
    presentation: PortPresentation,
    labels: Set<String> = emptySet()
  ): PortForwardingResult {
    // The thread assertion runs before the enabled check, so a call from a wrong thread fails
    // first even when forwarding is disabled.
    ThreadingAssertions.assertEventDispatchThread()
    assertPortForwardingEnabled()

    // The candidate is built and validated before anything is added; a validation error is
    // returned rather than thrown, and the list stays unchanged.
    val port = ForwardedPortImpl.create(portNumber, labels, configuration, presentation)
    // Validation runs against a copy of the current list.
    val error = ForwardedPortValidator.validatePort(forwardedPorts.toList(), port)
    if (error != null) {
      return error
    }

    val type = port.configuration::class.java.simpleName
    val moniker = getMoniker(configuration)
    // Logs the port number, configuration class name, moniker and labels before the port becomes
    // visible to list observers.
    logger.info(
      "${decryptString(385208401, -385218072, 385198211)}$portNumber${decryptString(385208414, -385204574, 385198211)}$type" +
      "${decryptString(385208415, 385213714, 385198211)}$moniker${decryptString(385208412, -385205284, 385198211)}$labels"
    )

    // Adding to the viewable list notifies subscribers of forwardedPorts.
    mutableForwardedPortsList.add(port)
    logger.info("${decryptString(385208413, 385207125, 385198211)}$portNumber")
    return PortForwardingResult.Success(port)
  }

  /**
   * Same steps as createDirectPort, except that the caller must be in a coroutine, because the
   * port is added only after the controller session confirms.
   */
  protected suspend fun createReversePort(
    portNumber: Int,
    configuration: PortConfiguration,
    presentation: PortPresentation,
    labels: Set<String> = emptySet()
  ): PortForwardingResult {
    ThreadingAssertions.assertEventDispatchThread()
    assertPortForwardingEnabled()

    val port = ForwardedPortImpl.create(portNumber, labels, configuration, presentation)
    val error = ForwardedPortValidator.validatePort(forwardedPorts.toList(), port)
    if (error != null) {
      return error
    }

    // A refusal returns DeclinedByUsers and leaves the list untouched; if no controller session
    // exists, isForwardingConfirmed throws instead.
    val isForwardingConfirmed = isForwardingConfirmed(portNumber)
    if (!isForwardingConfirmed) {
      return PortForwardingResult.DeclinedByUsers(portNumber)
    }

    mutableForwardedPortsList.add(port)
    logger.info("${decryptString(594664802, -594669762, 594650554)}$portNumber")
    return PortForwardingResult.Success(port)
  }

  /**
   * Asks for confirmation through the controller session's protocol model, suspending until the
   * remote call returns, then logs the answer with the port number.
   */
  private suspend fun isForwardingConfirmed(portNumber: Int): Boolean {
    val remoteSession = getControllerSessionOrNull(application)
                        ?: error("${decryptString(-616618676, 616618084, -616604282)}$portNumber")
    val confirmed = remoteSession.protocol.portForwardingModel.askReverseForwardingConfirmation.startSuspending(portNumber)
    logger.info("${decryptString(-616618637, -616602919, -616604282)}$portNumber${decryptString(-616618638, 616627311, -616604282)}$confirmed")
    return confirmed
  }
}
