/*
 * Prepares and launches an unattended remote-development host. premain reads a property value
 * through a reflectively resolved method, decides whether to force the new UI for this session,
 * and switches the manager into unattended mode. start applies the initial configuration and, when
 * premain changed the UI value, saves it on the EDT. It then parses the command line for a listen
 * address and port, records restart arguments, and initializes unattended mode inside a telemetry
 * span, printing and logging the resulting direct link. Text literals come from a masked table
 * that decodeString unmasks on demand and caches. needsToStoreNewUiInStart is the only mutable
 * state passed from premain to start, so it only has an effect when premain runs first.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.Logger
import com.intellij.platform.diagnostic.telemetry.TelemetryManager
import com.intellij.remoteDev.tracing.RDCT
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.IconManager
import com.intellij.ui.NewUiValue
import com.intellij.util.Restarter
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.ReflectiveCalls
import com.jetbrains.rdserver.ports.FixedPort
import com.jetbrains.rdserver.ports.Port
import com.jetbrains.rdserver.unattendedHost.connection.UnattendedModeManagerImpl

import io.opentelemetry.api.trace.StatusCode

import java.lang.reflect.InvocationTargetException
import java.net.InetAddress
import java.nio.file.Files
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.apache.commons.cli.CommandLine
import org.apache.commons.cli.DefaultParser
import org.apache.commons.cli.Option
import org.apache.commons.cli.Options

object UnattendedStarterUtil {
  /**
   * The masked table filled in init, indexed by the slot decodeString computes; decodedStrings
   * caches the unmasked text at the same index. Both hold 32 slots, so every computed index must
   * fall in 0..31.
   */
  private val encodedStrings: Array<String?>
  private val decodedStrings: Array<String?>

  /**
   * Set only by premain when it overrides the UI value for this session, and read by start to
   * decide whether to save that value.
   */
  private var needsToStoreNewUiInStart = false

  init {
    val table = arrayOfNulls<String>(32)
    // The second call fills the slots after the first call's entries, because it starts at the
    // count the first call returned.
    val count = unpackStrings("", 25, 83, table, 0)
    unpackStrings("", 4, 69, table, count)
    encodedStrings = table
    // Starts with every slot null; decodeString fills a slot the first time that index is
    // requested.
    decodedStrings = arrayOfNulls(32)
  }

  /**
   * Declared after the init block, so it is initialized later in textual order; init does not log.
   */
  private val logger: Logger = Logger.getInstance(UnattendedStarterUtil::class.java)

  // Splits a blob of length-prefixed chunks into the table, unmasking every chunk with the given seed.
  private fun unpackStrings(blob: String, firstLength: Int, seed: Int, table: Array<String?>, start: Int): Int {
    var count = start
    // Only the first chunk's length is passed in. The length of each later chunk is read from the
    // character that follows the previous chunk.
    var length = firstLength
    var pos = 0
    while (true) {
      val chars = blob.substring(pos, pos + length).toCharArray()
      for (idx in chars.indices) {
        // The mask repeats every 7 positions, so position 8 uses the same mask as position 1. It
        // is XORed with the seed, and because XOR undoes itself, applying the routine twice
        // restores the input.
        val mask = when (idx % 7) {
          0 -> 28
          1 -> 72
          2 -> 47
          3 -> 31
          4 -> 123
          5 -> 59
          else -> 115
        }
        chars[idx] = (chars[idx].code xor (seed xor mask)).toChar()
      }
      // Interned so equal table entries share one instance.
      table[count++] = String(chars).intern()
      pos += length
      // Stops once the read position reaches or passes the end of the blob. The return value is
      // the next free slot, which lets a later call append.
      if (pos >= blob.length) {
        return count
      }
      length = blob[pos].code
      pos++
    }
  }

  /**
   * The cache slot is i XOR k XOR a constant, cut to 16 bits. j and k together seed the two
   * running keys, so only the matching (i, j, k) triple unmasks a slot correctly. Only the first
   * call per slot does the work; later calls return the cached string.
   */
  private fun decodeString(i:Int, j:Int, k:Int):String {
    val l = (i xor k xor 0x0092a) and 0xffff
    if (decodedStrings[l] == null) {
      val s: CharArray = encodedStrings[l]!!.toCharArray()
      // The step value comes from a fixed lookup keyed by the low byte of the slot's first masked
      // character. A byte of 255, or any unlisted value, falls to the default.
      val inc = when ((s[0].code and 0xff)) {
              0 -> 12
              1 -> 119
              2 -> 101
              3 -> 90
              4 -> 139
              5 -> 63
              6 -> 11
              7 -> 48
              8 -> 117
              9 -> 38
              10 -> 135
              11 -> 198
              12 -> 32
              13 -> 190
              14 -> 87
              15 -> 50
              16 -> 193
              17 -> 26
              18 -> 104
              19 -> 248
              20 -> 251
              21 -> 159
              22 -> 166
              23 -> 37
              24 -> 140
              25 -> 68
              26 -> 182
              27 -> 79
              28 -> 84
              29 -> 180
              30 -> 6
              31 -> 45
              32 -> 3
              33 -> 14
              34 -> 244
              35 -> 51
              36 -> 157
              37 -> 224
              38 -> 67
              39 -> 160
              40 -> 58
              41 -> 100
              42 -> 250
              43 -> 222
              44 -> 112
              45 -> 189
              46 -> 81
              47 -> 233
              48 -> 99
              49 -> 80
              50 -> 28
              51 -> 145
              52 -> 165
              53 -> 24
              54 -> 9
              55 -> 240
              56 -> 128
              57 -> 85
              58 -> 13
              59 -> 178
              60 -> 207
              61 -> 170
              62 -> 214
              63 -> 161
              64 -> 130
              65 -> 22
              66 -> 210
              67 -> 1
              68 -> 29
              69 -> 164
              70 -> 235
              71 -> 92
              72 -> 125
              73 -> 144
              74 -> 197
              75 -> 121
              76 -> 30
              77 -> 65
              78 -> 163
              79 -> 156
              80 -> 150
              81 -> 56
              82 -> 184
              83 -> 246
              84 -> 72
              85 -> 195
              86 -> 110
              87 -> 106
              88 -> 78
              89 -> 247
              90 -> 53
              91 -> 202
              92 -> 132
              93 -> 196
              94 -> 25
              95 -> 39
              96 -> 43
              97 -> 40
              98 -> 27
              99 -> 47
              100 -> 42
              101 -> 61
              102 -> 54
              103 -> 108
              104 -> 191
              105 -> 142
              106 -> 167
              107 -> 209
              108 -> 231
              109 -> 76
              110 -> 254
              111 -> 192
              112 -> 245
              113 -> 70
              114 -> 169
              115 -> 35
              116 -> 133
              117 -> 138
              118 -> 242
              119 -> 15
              120 -> 73
              121 -> 36
              122 -> 127
              123 -> 238
              124 -> 227
              125 -> 173
              126 -> 147
              127 -> 20
              128 -> 103
              129 -> 131
              130 -> 126
              131 -> 149
              132 -> 93
              133 -> 230
              134 -> 177
              135 -> 225
              136 -> 75
              137 -> 208
              138 -> 179
              139 -> 4
              140 -> 171
              141 -> 217
              142 -> 154
              143 -> 0
              144 -> 16
              145 -> 174
              146 -> 19
              147 -> 109
              148 -> 116
              149 -> 66
              150 -> 62
              151 -> 113
              152 -> 234
              153 -> 203
              154 -> 229
              155 -> 18
              156 -> 151
              157 -> 86
              158 -> 141
              159 -> 17
              160 -> 115
              161 -> 95
              162 -> 153
              163 -> 46
              164 -> 111
              165 -> 33
              166 -> 55
              167 -> 187
              168 -> 218
              169 -> 148
              170 -> 57
              171 -> 10
              172 -> 8
              173 -> 243
              174 -> 226
              175 -> 69
              176 -> 124
              177 -> 216
              178 -> 200
              179 -> 102
              180 -> 255
              181 -> 41
              182 -> 204
              183 -> 168
              184 -> 219
              185 -> 120
              186 -> 220
              187 -> 122
              188 -> 98
              189 -> 83
              190 -> 23
              191 -> 134
              192 -> 241
              193 -> 114
              194 -> 232
              195 -> 186
              196 -> 146
              197 -> 158
              198 -> 52
              199 -> 201
              200 -> 212
              201 -> 188
              202 -> 136
              203 -> 44
              204 -> 155
              205 -> 96
              206 -> 172
              207 -> 236
              208 -> 5
              209 -> 129
              210 -> 82
              211 -> 221
              212 -> 253
              213 -> 94
              214 -> 77
              215 -> 183
              216 -> 223
              217 -> 206
              218 -> 176
              219 -> 252
              220 -> 228
              221 -> 185
              222 -> 21
              223 -> 215
              224 -> 213
              225 -> 123
              226 -> 91
              227 -> 143
              228 -> 34
              229 -> 118
              230 -> 205
              231 -> 107
              232 -> 74
              233 -> 249
              234 -> 88
              235 -> 105
              236 -> 31
              237 -> 60
              238 -> 162
              239 -> 137
              240 -> 152
              241 -> 239
              242 -> 2
              243 -> 175
              244 -> 64
              245 -> 49
              246 -> 97
              247 -> 194
              248 -> 199
              249 -> 181
              250 -> 211
              251 -> 71
              252 -> 237
              253 -> 89
              254 -> 7
              else -> 59
            }
      // m starts as the low 16 bits of j XOR k. Its low byte minus the step gives n, and its high
      // byte minus the step gives the new m. A negative result is wrapped into 0..255: with a low
      // byte of 5 and a step of 12, n is -7 + 256 = 249.
      var m = 0xffff and (j xor k)
      var n = (0xff and m) - inc
      if (n < 0) {
        n += 256
      }
      m = ((0xffff and m) ushr 8) - inc
      if (m < 0) {
        m += 256
      }
      var o:Int
      o = 0
      // Even positions use key n and odd positions use key m. After each character its key is
      // rotated and mixed with the character just produced, so each result depends on the earlier
      // ones of the same parity. That is why the loop must run in order from index 0. The shift
      // left can push bits above 8, and the 0xff mask after the XOR trims them.
      while (o < s.size) {
        if ((o % 2) != 0) {
          s[o] = (s[o].code xor m).toChar()
          m = (m shl 5) or (m ushr 3)
          m = 0xff and (m xor s[o].code)
        } else {
          s[o] = (s[o].code xor n).toChar()
          n = (n shl 5) or (n ushr 3)
          n = 0xff and (n xor s[o].code)
        }
        o++
      }
      // Interned and cached, so repeated lookups return the same instance.
      decodedStrings[l] = String(s).intern()
    }
    return decodedStrings[l]!!
  }

  internal fun premain() {
    val key = 101174730571555L
    // Builds one argument from an unmasked string and resolves a static method by numeric id and
    // key; the null receiver means a static call. An InvocationTargetException is unwrapped so
    // callers see the exception the target method threw.
    val arguments = ReflectiveCalls.packArguments(decodeString(-1814008800 - 13847, 1814008800 + 27056, key.toInt()))
    val method = ReflectiveCalls.resolveMethod(4451292376494987116L, key)
    val propertyValue = try {
      method.invoke(null, *arguments) as String?
    } catch (e: InvocationTargetException) {
      throw e.targetException
    }
    // A non-null result means the property set the UI choice directly, and that value is only
    // logged here.
    var newUi: Boolean? = UnattendedModeManagerImpl.toBooleanWithNumerics(propertyValue)
    if (newUi != null) {
      logger.info(decodeString(-1814008800 - 13848, 1814008800 + 12574, key.toInt()) + newUi
                  + decodeString(-1814008800 - 13845, -1814008800 - 6783, key.toInt()))
    } else {
      // With no usable property value, a file in the config directory decides. If the file is
      // missing, the new UI is forced on; if it exists, newUi stays null and nothing is
      // overridden.
      val configFile = PathManager.getConfigDir().resolve(decodeString(-1814008800 - 13846, -1814008800 - 2265, key.toInt()))
      if (!Files.exists(configFile)) {
        logger.info(decodeString(-1814008800 - 13844, -1814008800 + 3136, key.toInt()))
        newUi = true
      }
    }
    // Overrides only when the chosen value differs from the current one. The override lasts one
    // session, so the flag tells start to save it afterwards.
    if (newUi != null && newUi != ExperimentalUI.isNewUI()) {
      NewUiValue.overrideNewUiForOneRemDevSession(newUi)
      needsToStoreNewUiInStart = true
    }
    // Runs on every path, whether or not the UI value changed.
    UnattendedModeManagerImpl.getInstance().setUnattendedMode(true)
  }

  /**
   * Parses with stopAtNonOption set, so commons-cli stops at the first token it does not
   * recognize. The recognized options before it are consumed, and the returned array holds only
   * what is left.
   */
  internal fun stripRemoteDevArguments(args: List<String>): Array<String> {
    val jbRdArgs = run {
      val cmdLineParser = DefaultParser()
      val cliOptions = buildCommonRemoteModeCliOptions()
      cmdLineParser.parse(cliOptions, args.toTypedArray(), true)
    }
    return jbRdArgs.args
  }

  internal suspend fun start(defaultPort: Port, args: List<String>, overrideOptionSet: Options? = null) {
    val key = 87623589513114L
    // Icons are activated before any configuration runs when there is no display.
    if (application.isHeadlessEnvironment) {
       IconManager.activate(null)
    }

    setupInitialConfiguration()
    CustomInstallPathHelper.checkPath()
    // Runs on the EDT with any modality so it is not held back by an open modal dialog. Writing
    // isNewUI() back stores the session override from premain as the saved setting.
    if (needsToStoreNewUiInStart) {
       withContext(
          context = Dispatchers.EDT + ModalityState.any().asContextElement(),
          block = { ExperimentalUI.setNewUI(ExperimentalUI.isNewUI()) }
       )
    }

    val parser = DefaultParser()
    var jbRdArgs: CommandLine

    // The common options are parsed leniently, the same way stripRemoteDevArguments parses them. A
    // caller-supplied option set is parsed strictly, so unknown options raise a ParseException.
    if (overrideOptionSet == null) {
       jbRdArgs = parser.parse(buildCommonRemoteModeCliOptions(), args.toTypedArray<String>(), true)
    } else {
       jbRdArgs = parser.parse(overrideOptionSet, args.toTypedArray(), false)
    }

    // A missing value falls back to defaultPort; a non-numeric value makes parseInt throw
    // NumberFormatException.
    val port: Port = jbRdArgs.getOptionValue('p')?.let { FixedPort(Integer.parseInt(it)) } ?: defaultPort

    val addr = jbRdArgs.getOptionValue('l')
    // getByName accepts a literal address or a host name and throws UnknownHostException when it
    // cannot resolve it. Without the option, null is passed to the manager.
    val addrFromCliArgs: InetAddress? = if (addr != null) InetAddress.getByName(addr) else null

    // Restart arguments are a fixed first entry followed by flag and value pairs, added only for
    // the address and port that were actually given, so a restart repeats them.
    val mainAppArgs =
       mutableListOf<String>(decodeString(1961724690 - 15474, -1961724690 + 25955, key.toInt())).apply {
          jbRdArgs.getOptionValue('l')?.let {
             this.addAll(listOf(decodeString(1961724690 - 15473, 1961724690 - 19873, key.toInt()), it))
          }

          jbRdArgs.getOptionValue('p')?.let {
             this.addAll(listOf(decodeString(1961724690 - 15472, -1961724690 + 29460, key.toInt()), it))
          }
    }
    Restarter.setMainAppArgs(mainAppArgs)

    // Cancellation is rethrown without marking the span. Any other failure sets ERROR status
    // before rethrowing, and finally ends the span on every path.
    val span = TelemetryManager.getTracer(RDCT)
       .spanBuilder(decodeString(1961724690 - 15471, -1961724690 + 26222, key.toInt()))
       .startSpan()
    try {
       // makeCurrent is closed by use, so the span stays current only for initialization and link
       // reporting.
       span.makeCurrent().use {
          UnattendedModeManagerImpl.getInstance().initUnattendedMode(addrFromCliArgs, port)
          // initUnattendedMode must come first, because the link is read only afterwards; a null
          // link fails here with NullPointerException. The link goes both to standard output and
          // to the log.
          val directLink = UnattendedModeManagerImpl.getInstance().remoteDevDirectLink()!!
          println(decodeString(1961724690 - 15468, -1961724690 + 30076, key.toInt()) + directLink)
          logger.info(decodeString(1961724690 - 15467, 1961724690 - 5557, key.toInt()) + directLink)
       }
    } catch (e: CancellationException) {
       throw e
    } catch (e: Throwable) {
       span.setStatus(StatusCode.ERROR)
       throw e
    } finally {
       span.end()
    }
  }

  /**
   * Makes up to three static calls, all resolved from the same method id and key, each with its
   * own pair of unmasked strings. The first runs only when shouldTrustAllProjects is set; the
   * other two always run, in order. Every call unwraps InvocationTargetException so the target
   * method's own exception propagates.
   */
  private fun setupInitialConfiguration() {
    val key = 114190026271160L
    logger.info(decodeString(-269217780 - 12152, -269217780 - 22143, key.toInt()))
    if (UnattendedModeManagerImpl.shouldTrustAllProjects) {
      val trustArguments = ReflectiveCalls.packArguments(
        decodeString(-269217780 - 12151, 269217780 + 12030, key.toInt()),
        decodeString(-269217780 - 12146, -269217780 - 4464, key.toInt()))
      val trustMethod = ReflectiveCalls.resolveMethod(-1370055739605439555L, key)
      try {
        trustMethod.invoke(null, *trustArguments)
      } catch (e: InvocationTargetException) {
        throw e.targetException
      }
    }

    val firstArguments = ReflectiveCalls.packArguments(
      decodeString(-269217780 - 12145, 269217780 + 12329, key.toInt()),
      decodeString(-269217780 - 12148, -269217780 - 9561, key.toInt()))
    val firstMethod = ReflectiveCalls.resolveMethod(-1370055739605439555L, key)
    try {
      firstMethod.invoke(null, *firstArguments)
    } catch (e: InvocationTargetException) {
      throw e.targetException
    }

    val secondArguments = ReflectiveCalls.packArguments(
      decodeString(-269217780 - 12147, 269217780 + 6680, key.toInt()),
      decodeString(-269217780 - 12142, -269217780 - 34847, key.toInt()))
    val secondMethod = ReflectiveCalls.resolveMethod(-1370055739605439555L, key)
    try {
      secondMethod.invoke(null, *secondArguments)
    } catch (e: InvocationTargetException) {
      throw e.targetException
    }
  }

  /**
   * Builds a fresh Options instance on each call with two entries, each with an empty short name,
   * a long name, a description, one required argument and an argument name.
   * stripRemoteDevArguments and start both parse with it.
   */
  internal fun buildCommonRemoteModeCliOptions(): Options {
    val key = 84330283393097L
    return Options().apply {
      addOption(
         Option.builder("")
            .longOpt(decodeString(-1399434390 - 27120, -1399434390 - 51604, key.toInt()))
            .desc(decodeString(-1399434390 - 27121, -1399434390 - 29947, key.toInt()))
            .hasArg()
            .argName(decodeString(-1399434390 - 27122, -1399434390 - 28935, key.toInt()))
            .build()
      )

      addOption(
        Option.builder("")
          .longOpt(decodeString(-1399434390 - 27115, -1399434390 - 29255, key.toInt()))
          .desc(decodeString(-1399434390 - 27116, 1399434390 + 43327, key.toInt()))
          .hasArg()
          .argName(decodeString(-1399434390 - 27117, -1399434390 - 23629, key.toInt()))
          .build()
      )
    }
  }
}
