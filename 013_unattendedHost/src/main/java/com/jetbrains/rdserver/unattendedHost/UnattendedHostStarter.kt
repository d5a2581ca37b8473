/*
 * Starts the IDE as an unattended remote-development host and turns its command line into a
 * listening connection, printed links and, optionally, an opened project. premain and start first
 * run the UnattendedStarterUtil hooks, then the base starter. openProjectIfNeeded feeds the launch
 * arguments through processExternalCommandLine, whose CliResult exit code decides between calling
 * the onConnectionInitialized hook and exiting the application. The companion holds the shared,
 * lazily filled tables that every decodeString call reads and caches into, plus the logger and the
 * parsed option set.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.featureStatistics.fusCollectors.LifecycleUsageTriggerCollector
import com.intellij.ide.AppLifecycleListener
import com.intellij.ide.CliResult
import com.intellij.idea.IdeStarter
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.rd.util.getLifetime
import com.intellij.openapi.ui.messages.MessagesService
import com.intellij.platform.diagnostic.telemetry.TelemetryManager
import com.intellij.platform.diagnostic.telemetry.helpers.useWithScope
import com.intellij.platform.diagnostic.telemetry.impl.span
import com.intellij.remoteDev.tracing.RDCT
import com.intellij.remoteDev.util.RemoteDevProtocolUtil
import com.intellij.remoteDev.util.SshLinkConnectionDetails
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.ReflectiveCalls
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.links.SshLinkPublisher
import com.jetbrains.rdserver.lux.services.LuxHostService
import com.jetbrains.rdserver.ports.DefaultHostPort
import com.jetbrains.rdserver.ports.FixedPort
import com.jetbrains.rdserver.ports.Port
import com.jetbrains.rdserver.unattendedHost.connection.UnattendedModeManagerImpl
import com.jetbrains.rdserver.unattendedHost.status.UnattendedHostRecentTrackingHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.apache.commons.cli.CommandLine
import org.apache.commons.cli.DefaultParser
import org.apache.commons.cli.Options
import org.apache.commons.cli.ParseException
import java.lang.reflect.InvocationTargetException
import java.net.InetAddress
import java.nio.file.Paths

public open class UnattendedHostStarter : IdeStarter() {
  /**
   * Subclasses that return non-null here get a warning naming that command logged at the beginning
   * of start.
   */
  protected open val legacyCommandName: String? get() = null
  final override val isHeadless: Boolean
    get() = false

  /**
   * UnattendedStarterUtil.premain runs before the base premain, so its setup is in place before
   * any base-class work.
   */
  override fun premain(args: List<String>) {
    UnattendedStarterUtil.premain()
    super.premain(args)
  }

  /**
   * The key is the low 32 bits of the literal, as are all keys passed to decodeString.
   */
  override suspend fun start(args: List<String>) {
    val stringKey = 4209511387555L.toInt()
    if (legacyCommandName != null) {
      logger.warn(decodeString(-443409810 - 25789, -443409810 - 17932, stringKey) + legacyCommandName +
                  decodeString(-443409810 - 25788, -443409810 - 16095, stringKey))
    }

    // UnattendedStarterUtil.start receives defaultPort before the base start, so a subclass
    // overriding defaultPort changes what is passed here.
    UnattendedStarterUtil.start(defaultPort, args, cliOptions)
    super.start(args)
  }

  /**
   * The launch arguments are handled the same way as a later external command line, with no
   * current directory.
   */
  override suspend fun openProjectIfNeeded(
    args: List<String>,
    app: Application,
    coroutineScope: CoroutineScope,
    publisher: AppLifecycleListener,
  ) {
    span(decodeString(-193721460 - 13455, -193721460 - 5633, 68771210081002L.toInt())) {
      publisher.appFrameCreated(args)
    }
    // Lifecycle statistics are sent in a separate coroutine, so the command-line processing below
    // does not wait for them.
    coroutineScope.launch {
      LifecycleUsageTriggerCollector.onIdeStart()
    }

    val commandResult = processExternalCommandLine(args, null)
    // The double-bang needs the direct link to exist once processing returns; a null link throws
    // here.
    val directLink: String = UnattendedModeManagerImpl.getInstance().remoteDevDirectLink()!!

    // Only exit code 0 reaches the hook, which is given the application lifetime and the direct
    // link.
    if (commandResult.exitCode == 0) {
      onConnectionInitialized(getLifetime(application), directLink)
    }

    // The result message goes to both the log and standard output, whether processing succeeded or
    // not.
    commandResult.message?.let {
      logger.info(it)
      println(it)
    }

    // A non-zero exit code, such as the 3 from reportStartupException, shuts the application down
    // on the event thread after the message has been printed.
    if (commandResult.exitCode != 0) {
      application.invokeLater {
        application.exit(true, true, false)
      }
    }
  }

  override fun canProcessExternalCommandLine(): Boolean = true

  open val defaultPort: Port
    get() = DefaultHostPort

  /**
   * Parses options, starts the unattended connection and reports its links, then either opens the
   * project named by positional argument 1 or postpones the welcome frame. Failures while starting
   * or opening become a CliResult with exit code 3 through reportStartupException.
   */
  override suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult {
    val callKey = 56045468224346L
    val stringKey = callKey.toInt()
    val parser = DefaultParser()
    val cliResult: CommandLine
    try {
      // A ParseException returns at once with the printHelpAndExitWithError result, before any
      // host state is touched.
      cliResult = parser.parse(cliOptions, args.toTypedArray())
    }
    catch (e: ParseException) {
      return printHelpAndExitWithError(decodeString(-440001990 - -21781, 440001990 - 11351, stringKey), cliOptions)
    }

    if (cliResult.hasOption(decodeString(-440001990 - -21780, 440001990 - 18773, stringKey))) {
      return printHelpAndExitWithError(decodeString(-440001990 - -21767, 440001990 - 12651, stringKey), cliOptions)
    }

    logger.info(decodeString(-440001990 - -21766, -440001990 - -5916, stringKey))

    val unattendedHostManager = UnattendedModeManagerImpl.getInstance()
    // With "-p 5990" the host uses FixedPort(5990); without the option it falls back to
    // defaultPort.
    val portNecessary: Port = cliResult.getOptionValue('p')?.let {
      FixedPort(it.toInt())
    } ?: defaultPort
    // With no -l option the address stays null and is passed to initUnattendedMode as null.
    val listeningAddress = cliResult.getOptionValue('l')?.let {
      InetAddress.getByName(it)
    }

    // Notes collected here are handed to prettyPrintLinks at the end of the span.
    val messages = mutableListOf<String>()
    val host = getSshLinkHost(cliResult)
    if (host.error != null) messages.add(host.error)
    val user = getSshLinkUser(cliResult)
    if (user.error != null) messages.add(user.error)
    // If this option is missing, the SSH port defaults to 22 and a note is added to the messages;
    // otherwise the value read at 137 is used.
    val port: Int = if (cliResult.getOptionValue(decodeString(-440001990 - -21769, 440001990 + 399, stringKey))?.toInt() == null) {
      val message = decodeString(-440001990 - -21768, 440001990 - 24339, stringKey)
      logger.trace(message)
      messages.add(message)
      22
    }
    else {
      cliResult.getOptionValue(decodeString(-440001990 - -21771, -440001990 - -4524, stringKey))?.toInt()!!
    }
    // The named option forces true; otherwise two or more positional arguments give false and
    // fewer give true, so args ["x"] gives true while ["x", "/p"] gives false.
    val createYourOwnProject: Boolean = when {
      cliResult.hasOption(decodeString(-440001990 - -21770, 440001990 - 18949, stringKey)) -> {
        true
      }
      cliResult.args.size > 1 -> {
        false
      }
      else -> true
    }

    // error throws an IllegalStateException outside the try below, so more than three positional
    // arguments escape this method instead of becoming a CliResult.
    if (cliResult.args.size > 3) {
      error(decodeString(-440001990 - -21773, -440001990 - -13792, stringKey))
    }

    // Positional index 0 is skipped; index 1 is the project path and index 2 the project link,
    // each made absolute when present.
    val projectPath = cliResult.args.getOrNull(1).ensureAbsolutePath()
    val projectLink = cliResult.args.getOrNull(2).ensureAbsolutePath()

    TelemetryManager.getTracer(RDCT).spanBuilder(decodeString(-440001990 - -21790, -440001990 - -19170, stringKey)).useWithScope {
      val info = try {
        // Any failure starting the connection returns from processExternalCommandLine itself, not
        // just the lambda, with the exit-code-3 result.
        unattendedHostManager.initUnattendedMode(listeningAddress, portNecessary)
      }
      catch (t: Throwable) {
        return reportStartupException(t)
      }

      // The process id is printed to standard output as well as logged.
      val pid = ProcessHandle.current().pid()
      val pidMessage = decodeString(-440001990 - -21795, -440001990 - -1469, stringKey) + pid
      println(pidMessage)

      logger.info(decodeString(-440001990 - -21794, 440001990 - 5325, stringKey) + pid)
      logger.info(decodeString(-440001990 - -21797, 440001990 + 3799, stringKey) + info.address.second)
      logger.info(decodeString(-440001990 - -21796, -440001990 - 4782, stringKey) + info.joinToken)
      val directLink: String = unattendedHostManager.remoteDevDirectLink()!!
      logger.info(decodeString(-440001990 - -21783, -440001990 - -23255, stringKey) + directLink)

      // The IDE home path is what goes into the SSH link details, despite the variable name.
      val configPath = PathManager.getHomePath()
      logger.info(decodeString(-440001990 - -21785, 440001990 - 6571, stringKey) + configPath)

      // SSH links are built and published only when a project path was given; without one only the
      // direct link is printed.
      if (projectPath != null) {
        logger.info(decodeString(-440001990 - -21784, 440001990 - 17239, stringKey) + projectPath)
        val sshConnectionParams = SshLinkConnectionDetails(configPath, projectPath, host.value, port, user.value)
        val sshLink = RemoteDevProtocolUtil.createHttpUrl(sshConnectionParams.toParams())
        logger.info(decodeString(-440001990 - -21787, 440001990 - 19638, stringKey) + sshLink)
        val sshLinkGateway = RemoteDevProtocolUtil.createGatewayUrl(sshConnectionParams.toParams())
        logger.info(decodeString(-440001990 - -21786, -440001990 - 2484, stringKey) + sshLinkGateway)

        // Both links are published before they are printed.
        SshLinkPublisher.getInstance().publishLinks(sshLink, sshLinkGateway)

        prettyPrintLinks(directLink, sshLink, sshLinkGateway, messages)
      }
      else {
        logger.info(decodeString(-440001990 - -21789, -440001990 - -9197, stringKey))
        prettyPrintLinks(directLink, null, null, messages)
      }
    }

    return try {
      // the value is looked up through a reflectively resolved static call
      val lookupArguments = ReflectiveCalls.packArguments(decodeString(-440001990 - -21788, -440001990 - -5751, stringKey))
      val lookupMethod = ReflectiveCalls.resolveMethod(-8521017028860255467L, callKey)
      // The call is static, hence the null receiver; unwrapping InvocationTargetException lets the
      // outer catch report the real cause.
      val lookedUpValue = try {
        lookupMethod.invoke(null, *lookupArguments) as String?
      }
      catch (e: InvocationTargetException) {
        throw e.targetException
      }
      // Only an explicit true counts; null or false leaves the dialog unshown.
      val dialogRequested = UnattendedModeManagerImpl.toBooleanWithNumerics(lookedUpValue) == true

      if (dialogRequested) {
        // invokeAndWait blocks this coroutine until the dialog is closed, so the project is opened
        // only afterwards.
        application.invokeAndWait {
          val dialogKey = 17950915970382L.toInt()
          MessagesService.getInstance().showMessageDialog(
            project = null,
            message = decodeString(2047313400 + 7020, -2047313400 - 27730, dialogKey),
            title = decodeString(2047313400 + 7023, 2047313400 - 1114, dialogKey),
            options = arrayOf(decodeString(2047313400 + 7021, 2047313400 + 1602, dialogKey)),
            icon = null,
            doNotAskOption = null,
          )
        }
      }

      // When no project is to be opened, the welcome frame is postponed and the command still
      // succeeds.
      if (createYourOwnProject || projectPath == null) {
        application.invokeLater {
          LuxHostService.getInstance().postponeWelcomeFrameShowing()
        }
        return CliResult.OK
      }

      // Status renewal starts before openProject, and the project link, which may be null, is
      // stored on the opened project as user data.
      UnattendedHostRecentTrackingHelper.startCommonStatusRenewal()
      val project = unattendedHostManager.openProject(projectPath)
      project.putUserData(UnattendedModeManagerImpl.UNATTENDED_HOST_PROJECT_LINK_KEY, projectLink)
      logger.info(decodeString(-440001990 - -21807, -440001990 - -7782, stringKey) + projectPath +
                  decodeString(-440001990 - -21806, -440001990 - -16109, stringKey) + project.basePath)
      CliResult.OK
    }
    catch (e: Throwable) {
      reportStartupException(e)
    }
  }

  /**
   * Hook for subclasses, called by openProjectIfNeeded only after a successful start, with the
   * application lifetime and the direct link.
   */
  protected open fun onConnectionInitialized(lifetime: Lifetime, tcpLink: String) {
    // Do nothing
  }

  /**
   * An explicit option value is returned with no note. Otherwise the detected host is returned
   * together with a note naming it; if detection throws, the failure is only logged and a fixed
   * fallback value is used with no note.
   */
  private fun getSshLinkHost(cliResult: CommandLine): OptionWithError {
    val stringKey = 51631508528057L.toInt()
    var sshHost: String? = cliResult.getOptionValue(decodeString(-1706662470 - -6613, 1706662470 - 3780, stringKey))
    if (sshHost != null) {
      // the host is passed explicitly, nothing to report
      return OptionWithError(sshHost)
    }
    var error: String? = null
    try {
      // The note is set only after detection succeeds, so a thrown exception leaves it null.
      sshHost = getSshHostAddress()
      error = decodeString(-1706662470 - -6610, 1706662470 + 1106, stringKey) + sshHost +
              decodeString(-1706662470 - -6611, -1706662470 - 8073, stringKey)
      logger.trace(error)
    }
    catch (e: IllegalStateException) {
      // IllegalStateException is logged as a warning with its message only; any other throwable is
      // logged as an error with its stack.
      logger.warn(decodeString(-1706662470 - -6600, 1706662470 + 12278, stringKey) + e.message)
    }
    catch (e: Throwable) {
      logger.error(decodeString(-1706662470 - -6601, -1706662470 - 17839, stringKey), e)
    }
    return OptionWithError(sshHost ?: decodeString(-1706662470 - -6598, -1706662470 - 15285, stringKey), error)
  }

  /**
   * Mirrors getSshLinkHost, but uses the detected user name: an explicit option returns no note,
   * success returns a note naming the user, and failure logs and falls back to a fixed value.
   */
  private fun getSshLinkUser(cliResult: CommandLine): OptionWithError {
    val stringKey = 86446350846378L.toInt()
    var sshUser: String? = cliResult.getOptionValue(decodeString(-1544135670 + 53640, 1544135670 - 60203, stringKey))
    if (sshUser != null) {
      // the user is passed explicitly, nothing to report
      return OptionWithError(sshUser)
    }
    var error: String? = null
    try {
      sshUser = getUserName()
      error = decodeString(-1544135670 + 53643, -1544135670 + 56969, stringKey) + sshUser +
              decodeString(-1544135670 + 53642, 1544135670 - 61990, stringKey)
      logger.trace(error)
    }
    catch (e: IllegalStateException) {
      logger.warn(decodeString(-1544135670 + 53645, 1544135670 - 49234, stringKey) + e.message)
    }
    catch (e: Throwable) {
      logger.error(decodeString(-1544135670 + 53644, 1544135670 - 63843, stringKey), e)
    }
    return OptionWithError(sshUser ?: decodeString(-1544135670 + 53631, -1544135670 + 43621, stringKey), error)
  }

  /**
   * Branches are tried in order, so ProcessCanceledException gets its own message; the two
   * control-flow cases are logged without the throwable, and every other case with it.
   */
  private fun logStartupException(t: Throwable) {
    val stringKey = 122325871488783L.toInt()
    when (t) {
      is ProcessCanceledException -> logger.error(decodeString(-907921890 - 10993, -907921890 - 2432, stringKey))
      is ControlFlowException -> logger.error(decodeString(-907921890 - 10992, 907921890 + 7358, stringKey))
      else -> {
        logger.error(decodeString(-907921890 - 10991, 907921890 - 968, stringKey), t)
      }
    }
  }

  /**
   * Writes the message and the stack trace to standard error between two fixed lines, logs the
   * throwable, and returns exit code 3 carrying the same message.
   */
  private fun reportStartupException(t: Throwable): CliResult {
    val stringKey = 98113331685509L.toInt()
    val message = decodeString(901237320 - 15782, -901237320 - -16586, stringKey) + t.message +
                  decodeString(901237320 - 15781, -901237320 - -4959, stringKey) + t.stackTraceToString()
    System.err.println(decodeString(901237320 - 15784, -901237320 - -129, stringKey))
    System.err.println(message)
    System.err.println(decodeString(901237320 - 15783, -901237320 - -17331, stringKey))
    logStartupException(t)
    return CliResult(3, message)
  }

  /**
   * Kotlin initializes companion properties in textual order, so both tables must stay above
   * cliPrefix and canonicalCommandName, whose initializers already call decodeString.
   */
  public companion object {
    // Strings are kept encoded in two packed blobs and decoded on first use.
    private val packedStrings: Array<String?> = arrayOfNulls<String>(62).also {
      // The second unpackBlob call starts at the index the first one returned, so together they
      // fill consecutive slots of the 62-entry table.
      val filled = unpackBlob("", 4, 112, it, 0)
      unpackBlob("", 43, 117, it, filled)
    }

    /**
     * Cache of decoded results, indexed like packedStrings; a slot stays null until its string is
     * first requested.
     */
    private val decodedStrings: Array<String?> = arrayOfNulls<String>(62)

    @JvmField
    val cliPrefix: String = decodeString(2079012625, 2079000150, 77341692056382L.toInt())

    @JvmField
    val canonicalCommandName: String = decodeString(2079012624, 2079001981, 77341692056382L.toInt())

    @JvmStatic
    protected val logger: Logger = Logger.getInstance(UnattendedHostStarter::class.java)

    val cliOptions: Options = buildNoLobbyStarterCliOptions()

    /**
     * A relative path is resolved against the process working directory, so "proj" becomes
     * "<working dir>/proj"; null stays null.
     */
    private fun String?.ensureAbsolutePath(): String? {
      if (this == null) return null
      val path = Paths.get(this)
      return path.toAbsolutePath().toString()
    }

    // Each entry is preceded by its length, except the first one whose length is given.
    private fun unpackBlob(blob: String, firstLength: Int, mask: Int, into: Array<String?>, start: Int): Int {
      var count = start
      var length = firstLength
      var offset = 0
      while (true) {
        val chars = blob.substring(offset, offset + length).toCharArray()
        for (position in chars.indices) {
          chars[position] = (chars[position].code xor (mask xor blobKey(position))).toChar()
        }
        into[count++] = String(chars).intern()
        offset += length
        if (offset >= blob.length) return count
        // The character right after an entry gives the next entry's length and is skipped before
        // that entry is read.
        length = blob[offset].code
        offset++
      }
    }

    /**
     * Seven-step key cycle, so position 7 uses the same key as position 0.
     */
    private fun blobKey(position: Int): Int = when (position % 7) {
      0 -> 36
      1 -> 109
      2 -> 19
      3 -> 41
      4 -> 97
      5 -> 83
      else -> 45
    }

    /**
     * The low 16 bits of id XOR key XOR a fixed mask select the slot, and a cached result is
     * returned at once. Otherwise the first character's low byte chooses a shift through
     * substitution. Even and odd positions use separate running keys, taken from the low and
     * second bytes of seed XOR key, minus that shift.
     */
    private fun decodeString(id: Int, seed: Int, key: Int): String {
      val index = (id xor key xor 0xffffe413.toInt()) and 0xffff
      decodedStrings[index]?.let { return it }
      val chars = packedStrings[index]!!.toCharArray()
      val shift = substitution(chars[0].code and 0xff)
      val mixed = seed xor key
      var evenKey = (mixed and 0xff) - shift
      // The subtraction can go negative; for example 10 minus 98 is -88, which wraps to 168 so the
      // key stays within 0..255.
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      for (position in chars.indices) {
        if (position % 2 == 0) {
          chars[position] = (chars[position].code xor evenKey).toChar()
          // The key becomes itself rotated right by 3 bits within a byte, XORed with the decoded
          // character. For 9 the rotation gives (9 >>> 3) | (9 << 5) = 289, and masking leaves 33.
          // Each key therefore depends on the characters already decoded at that parity.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
        }
        else {
          chars[position] = (chars[position].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
        }
      }
      // Interning and caching mean that repeated calls with the same id return the same String
      // instance.
      val decoded = String(chars).intern()
      decodedStrings[index] = decoded
      return decoded
    }

    /**
     * Fixed byte-to-byte mapping; the caller masks its input to 0..255, so only 255 reaches the
     * else branch.
     */
    private fun substitution(value: Int): Int = when (value) {
      0 -> 98
      1 -> 237
      2 -> 111
      3 -> 34
      4 -> 130
      5 -> 161
      6 -> 154
      7 -> 82
      8 -> 143
      9 -> 182
      10 -> 163
      11 -> 249
      12 -> 66
      13 -> 151
      14 -> 207
      15 -> 127
      16 -> 209
      17 -> 121
      18 -> 225
      19 -> 183
      20 -> 197
      21 -> 218
      22 -> 194
      23 -> 10
      24 -> 59
      25 -> 200
      26 -> 199
      27 -> 25
      28 -> 77
      29 -> 122
      30 -> 203
      31 -> 114
      32 -> 250
      33 -> 208
      34 -> 242
      35 -> 54
      36 -> 20
      37 -> 195
      38 -> 116
      39 -> 76
      40 -> 141
      41 -> 1
      42 -> 235
      43 -> 179
      44 -> 53
      45 -> 245
      46 -> 72
      47 -> 102
      48 -> 246
      49 -> 175
      50 -> 139
      51 -> 94
      52 -> 187
      53 -> 223
      54 -> 36
      55 -> 128
      56 -> 137
      57 -> 13
      58 -> 191
      59 -> 190
      60 -> 115
      61 -> 105
      62 -> 2
      63 -> 8
      64 -> 88
      65 -> 222
      66 -> 171
      67 -> 119
      68 -> 56
      69 -> 211
      70 -> 170
      71 -> 252
      72 -> 165
      73 -> 101
      74 -> 216
      75 -> 150
      76 -> 201
      77 -> 61
      78 -> 71
      79 -> 229
      80 -> 21
      81 -> 146
      82 -> 86
      83 -> 83
      84 -> 172
      85 -> 228
      86 -> 39
      87 -> 41
      88 -> 193
      89 -> 157
      90 -> 3
      91 -> 60
      92 -> 24
      93 -> 125
      94 -> 52
      95 -> 31
      96 -> 240
      97 -> 65
      98 -> 158
      99 -> 58
      100 -> 144
      101 -> 136
      102 -> 91
      103 -> 204
      104 -> 253
      105 -> 32
      106 -> 67
      107 -> 85
      108 -> 159
      109 -> 215
      110 -> 173
      111 -> 243
      112 -> 174
      113 -> 42
      114 -> 9
      115 -> 27
      116 -> 234
      117 -> 16
      118 -> 110
      119 -> 232
      120 -> 92
      121 -> 23
      122 -> 205
      123 -> 248
      124 -> 80
      125 -> 180
      126 -> 176
      127 -> 133
      128 -> 103
      129 -> 73
      130 -> 84
      131 -> 93
      132 -> 45
      133 -> 37
      134 -> 238
      135 -> 78
      136 -> 5
      137 -> 30
      138 -> 108
      139 -> 254
      140 -> 169
      141 -> 62
      142 -> 147
      143 -> 12
      144 -> 153
      145 -> 178
      146 -> 124
      147 -> 75
      148 -> 156
      149 -> 15
      150 -> 118
      151 -> 14
      152 -> 47
      153 -> 132
      154 -> 18
      155 -> 44
      156 -> 55
      157 -> 152
      158 -> 129
      159 -> 198
      160 -> 63
      161 -> 219
      162 -> 57
      163 -> 33
      164 -> 112
      165 -> 140
      166 -> 48
      167 -> 107
      168 -> 160
      169 -> 233
      170 -> 17
      171 -> 166
      172 -> 217
      173 -> 167
      174 -> 40
      175 -> 241
      176 -> 220
      177 -> 126
      178 -> 231
      179 -> 79
      180 -> 123
      181 -> 145
      182 -> 247
      183 -> 38
      184 -> 227
      185 -> 81
      186 -> 186
      187 -> 192
      188 -> 148
      189 -> 224
      190 -> 11
      191 -> 96
      192 -> 90
      193 -> 117
      194 -> 97
      195 -> 213
      196 -> 6
      197 -> 251
      198 -> 212
      199 -> 214
      200 -> 162
      201 -> 210
      202 -> 221
      203 -> 131
      204 -> 244
      205 -> 189
      206 -> 202
      207 -> 35
      208 -> 109
      209 -> 68
      210 -> 113
      211 -> 134
      212 -> 120
      213 -> 135
      214 -> 69
      215 -> 230
      216 -> 19
      217 -> 184
      218 -> 106
      219 -> 155
      220 -> 100
      221 -> 51
      222 -> 99
      223 -> 226
      224 -> 43
      225 -> 46
      226 -> 138
      227 -> 28
      228 -> 4
      229 -> 188
      230 -> 74
      231 -> 0
      232 -> 196
      233 -> 177
      234 -> 49
      235 -> 164
      236 -> 22
      237 -> 255
      238 -> 50
      239 -> 89
      240 -> 64
      241 -> 29
      242 -> 87
      243 -> 206
      244 -> 142
      245 -> 236
      246 -> 26
      247 -> 149
      248 -> 185
      249 -> 181
      250 -> 239
      251 -> 168
      252 -> 70
      253 -> 104
      254 -> 95
      else -> 7
    }
  }
}
