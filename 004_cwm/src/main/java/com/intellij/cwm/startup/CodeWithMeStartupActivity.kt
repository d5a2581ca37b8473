/*
 * Sets up a Code With Me session when a project opens, reading three values (a lobby port, an
 * identity and a cache file path) through a reflective static call and acting on them. A port
 * makes the session connect to that port. A path makes the code clear any existing file there,
 * wait for a public lobby configuration, generate a session URI and write it to that path. Giving
 * both is rejected. The strings used here come from decodeString, which reads a table that the
 * companion's init block fills before any property that calls it, and every failure inside execute
 * is caught and logged.
 */
package com.intellij.cwm.startup

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.licensing.CwmSession
import com.intellij.cwm.plugin.common.CodeWithMeAvailabilityService
import com.intellij.cwm.plugin.options.CodeWithMeSystemSettings
import com.intellij.cwm.plugin.options.LobbyServerConfiguration
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.refactoring.rename.inplace.InplaceRefactoring
import com.jetbrains.rd.platform.util.IdeaRdLoggerFactor
import com.jetbrains.rd.util.ILoggerFactory
import com.jetbrains.rd.util.Statics
import java.lang.reflect.InvocationTargetException
import java.net.URL
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.io.path.writeText
import kotlinx.coroutines.flow.first

class CodeWithMeStartupActivity : ProjectActivity {

  /**
   * Runs on each project open, but the AtomicBoolean lets only one call per loaded class pass the
   * early returns; an unavailable service returns before the flag is set, so a later project can
   * still try.
   */
  override suspend fun execute(project: Project) {
    try {
      if (!CodeWithMeAvailabilityService.isAvailable()) return

      // Only the first opened project performs the setup.
      if (initialized.getAndSet(true)) return

      // Pushes IdeaRdLoggerFactor onto the rd Statics holder for ILoggerFactory before any session
      // work below.
      Statics.of(ILoggerFactory::class).push(IdeaRdLoggerFactor)

      // Lets in-place refactoring show its balloon even when the IDE runs headless.
      InplaceRefactoring.setShowBalloonInHeadlessMode(true)

      // The values below are read through a reflective lookup.
      val intermediateLobbyPort = run {
        // w.a builds the argument array and w.d returns the Method, which is invoked with null as
        // receiver and its result cast to a nullable String; a missing or non-numeric value
        // becomes a null port through toIntOrNull.
        val args = com.jetbrains.codeWithMe.model.w.a(decodeString(-78061394, -78066076, EXECUTE_SEED.toInt()))
        val method = com.jetbrains.codeWithMe.model.w.d(-1590878548337673246L, EXECUTE_SEED)
        try {
          method.invoke(null, *args) as String?
        }
        catch (e: InvocationTargetException) {
          // Rethrows the exception the called method raised instead of the reflective wrapper, so
          // the outer catch logs the real cause.
          throw e.targetException
        }
      }?.toIntOrNull()


      // Same lookup as the port with a different argument; a null identity is replaced by a
      // fallback when connecting.
      val identityString = run {
        val args = com.jetbrains.codeWithMe.model.w.a(decodeString(-78061393, -78057273, EXECUTE_SEED.toInt()))
        val method = com.jetbrains.codeWithMe.model.w.d(-1590878548337673246L, EXECUTE_SEED)
        try {
          method.invoke(null, *args) as String?
        }
        catch (e: InvocationTargetException) {
          throw e.targetException
        }
      }

      val cachePathString = run {
        val args = com.jetbrains.codeWithMe.model.w.a(decodeString(-78061396, 78064366, EXECUTE_SEED.toInt()))
        val method = com.jetbrains.codeWithMe.model.w.d(-1590878548337673246L, EXECUTE_SEED)
        try {
          method.invoke(null, *args) as String?
        }
        catch (e: InvocationTargetException) {
          throw e.targetException
        }
      }?.let {
        // The path is made absolute so that its parent, used for the temporary file below, is not
        // null when a bare file name is given.
        Path.of(it).toAbsolutePath()
      }


      // A port and a path together are refused: error throws IllegalStateException, which the
      // outer catch logs, so neither a connection nor a file write happens.
      if (intermediateLobbyPort != null && cachePathString != null) {
        error(decodeString(-78061395, 78053952, EXECUTE_SEED.toInt()))
      }


      // Connecting does not end the method, so a path would still be handled afterwards, though
      // the check above rules that combination out.
      if (intermediateLobbyPort != null) {
        LOG.info(decodeString(-78061398, -78064764, EXECUTE_SEED.toInt()) + intermediateLobbyPort + decodeString(-78061397, -78083554, EXECUTE_SEED.toInt()) + identityString)
        CwmSession.getInstance(project).connect(
          identityString ?: decodeString(-78061400, 78064624, EXECUTE_SEED.toInt()),
          intermediateLobbyPort,
        )
      }

      // Without a path there is nothing left to do; with a port alone the method ends after
      // connecting.
      if (cachePathString == null) return

      LOG.info(decodeString(-78061399, 78075378, EXECUTE_SEED.toInt()) + cachePathString)

      // An existing file is removed before the new URI is generated, so a stale value is not left
      // at the path while that runs.
      if (Files.exists(cachePathString)) {
        LOG.info(cachePathString.toString() + decodeString(-78061402, -78079620, EXECUTE_SEED.toInt()))
        // Claim the existing file by moving it to a temporary file and deleting that.
        val moved = Files.createTempFile(cachePathString.parent, "", decodeString(-78061401, -78066447, EXECUTE_SEED.toInt())).apply {
          // The temporary file sits in the same parent directory, so the move stays on one file
          // system; REPLACE_EXISTING lets it overwrite the empty file createTempFile just made.
          toAbsolutePath().let { absolutePath ->
            Files.move(cachePathString, absolutePath, StandardCopyOption.REPLACE_EXISTING)
            LOG.info(decodeString(-78061406, 78059672, EXECUTE_SEED.toInt()) + cachePathString + decodeString(-78061405, 78078105, EXECUTE_SEED.toInt()) + absolutePath)
          }
        }.toAbsolutePath()
        // Deleting the moved copy frees the original name through the move itself rather than by
        // deleting the path directly.
        Files.delete(moved)
        LOG.info(decodeString(-78061408, 78077043, EXECUTE_SEED.toInt()) + moved)
      }

      // A missing service throws with the class name, class loader and current ClientId in the
      // message to help diagnosis.
      val systemSettings = CodeWithMeSystemSettings::class.java.let { clazz ->
        ApplicationManager.getApplication().getService(clazz) ?: throw RuntimeException(
          decodeString(-78061407, -78078582, EXECUTE_SEED.toInt()) + clazz.name + decodeString(-78061378, 78083114, EXECUTE_SEED.toInt()) + clazz.classLoader + decodeString(-78061377, -78079216, EXECUTE_SEED.toInt()) + ClientId.currentOrNull + ')',
        )
      }

      // first suspends until the settings flow emits a value other than Loading, so the when below
      // works on a settled configuration.
      val config = systemSettings.getCurrentConfig().first { it != LobbyServerConfiguration.Loading }
      // Only a Public configuration continues; Disabled and Enterprise throw through error and end
      // setup in the outer catch.
      val newConfig: LobbyServerConfiguration.Public? = when (config) {
        LobbyServerConfiguration.Disabled -> error(decodeString(-78061380, 78075463, EXECUTE_SEED.toInt()))
        LobbyServerConfiguration.Loading -> error(decodeString(-78061385, 78058358, EXECUTE_SEED.toInt()))
        is LobbyServerConfiguration.Public -> config
        is LobbyServerConfiguration.Enterprise -> error(decodeString(-78061379, 78066194, EXECUTE_SEED.toInt()))
      }

      if (newConfig != null) {
        newConfig.url.let { mutableUrl ->
          if (mutableUrl.isEditable && newConfig.url.serverURL == CodeWithMeSystemSettings.DEFAULT_LOBBY_URL) {
            // When the URL is editable and still equals DEFAULT_LOBBY_URL, an error is logged and
            // a replacement lobby URL is stored through the settings service; the URL constructor
            // throws on a malformed string, which the outer catch would log.
            LOG.error(decodeString(-78061382, 78065100, EXECUTE_SEED.toInt()))
            val clazz = CodeWithMeSystemSettings::class.java
            val service = ApplicationManager.getApplication().getService(clazz)
              ?: throw RuntimeException(
                decodeString(-78061381, 78073521, EXECUTE_SEED.toInt()) + clazz.name + decodeString(-78061384, -78071376, EXECUTE_SEED.toInt()) + clazz.classLoader + decodeString(-78061383, 78079902, EXECUTE_SEED.toInt()) + ClientId.currentOrNull + ')',
              )
            service.setLobbyUrlToPropertiesComponent(URL(decodeString(-78061386, -78053760, EXECUTE_SEED.toInt())))
          }
        }

        LOG.info(decodeString(-78061388, 78059486, EXECUTE_SEED.toInt()) + newConfig.url.serverURL)
        // The generated URI is awaited for at most one minute; a timeout throws TimeoutException,
        // caught below, and then nothing is written to the path.
        val generatedUri = CwmSession.getInstance(project).generateUri()
          .toCompletableFuture()
          .get(1, TimeUnit.MINUTES)

        LOG.info(decodeString(-78061387, -78079975, EXECUTE_SEED.toInt()) + generatedUri + decodeString(-78061390, -78065302, EXECUTE_SEED.toInt()) + cachePathString)
        // writeText creates the file or truncates an existing one and writes the URI as UTF-8
        // text.
        cachePathString.writeText(generatedUri.toString())
        LOG.info(decodeString(-78061392, 78074851, EXECUTE_SEED.toInt()) + generatedUri + decodeString(-78061391, 78074370, EXECUTE_SEED.toInt()) + cachePathString)
      }
    }
    catch (e: Throwable) {
      // Catching Throwable keeps any failure, including the error calls above, from escaping the
      // startup activity; it is logged with its stack trace.
      Logger.getInstance(javaClass).error(decodeString(-78061426, -78071568, EXECUTE_SEED.toInt()) + e.message, e)
    }
  }

  companion object {

    /**
     * SEED decodes the companion's key properties; EXECUTE_SEED is passed to decodeString after
     * toInt, which keeps only its low 32 bits.
     */
    private const val SEED = 111428668532925L

    private const val EXECUTE_SEED = 128419444090917L

    /**
     * Both arrays have 38 slots; encodedStrings holds the unpacked table and decodedCache the
     * decoded string for the same index.
     */
    private val encodedStrings = arrayOfNulls<String>(38)
    private val decodedCache = arrayOfNulls<String>(38)

    // Unpacks the string table: each chunk is prefixed by its length and masked with a rotating salt.
    init {
      // count is the next slot to fill, offset points at the length character before each chunk,
      // and chunkLength starts as the code of '+', which is 43.
      var count = 0
      var data = ""
      var dataLength = data.length
      var chunkLength = '+'.code
      var offset = -1
      var mask = 44
      var isLast = false
      while (true) {
        // Steps over the length character so the substring starts at the chunk's first character.
        offset++
        val chars = data.substring(offset, offset + chunkLength).toCharArray()
        for (j in chars.indices) {
          // The salt cycles through seven values by position, and each character is XORed with
          // mask xor salt; for example, position 0 with mask 44 uses 44 xor 70 = 106.
          val salt = when (j % 7) {
            0 -> 70
            1 -> 119
            2 -> 105
            3 -> 97
            4 -> 104
            5 -> 30
            else -> 105
          }
          chars[j] = (chars[j].code xor (mask xor salt)).toChar()
        }
        encodedStrings[count++] = String(chars).intern()
        // After the chunk, offset points at the next length character if one remains.
        offset += chunkLength
        if (offset < dataLength) {
          chunkLength = data[offset].code
          continue
        }
        // When the first segment is used up, the loop switches once to the second segment with
        // first length 28 and mask 109, and stops after that segment.
        if (isLast) break
        data = ""
        dataLength = data.length
        chunkLength = '\u001c'.code
        offset = -1
        mask = 109
        isLast = true
      }
    }

    @JvmField
    val keyOne = decodeString(37003285, 37010124, SEED.toInt())

    @JvmField
    val keyTwo = decodeString(37003282, 37012735, SEED.toInt())

    private val keyThree = decodeString(37003283, 36996858, SEED.toInt())

    private val LOG = Logger.getInstance(CodeWithMeStartupActivity::class.java)
    /**
     * Shared by every project's execute call; getAndSet checks and claims in one atomic step, so
     * two projects opening at once can't both pass.
     */
    private val initialized = AtomicBoolean(false)


    // Decodes the table entry selected by id and seed, caching the result.
    private fun decodeString(id: Int, key: Int, seed: Int): String {
      // The slot is the low 16 bits of seed xor id xor 0x88b; if seed xor id were 0x0888, the
      // index would be 0x0888 xor 0x088b = 3. An index of 38 or more throws
      // ArrayIndexOutOfBoundsException, and an unfilled slot throws at the !! below.
      val index = 0xffff and (seed xor id xor 0x88b)
      // Decoding happens only on the first request for a slot; later calls return the cached
      // string whatever key they pass.
      if (decodedCache[index] == null) {
        val len: Int
        val dec = encodedStrings[index]!!.toCharArray()
        // The low byte of the first encoded character picks len from this fixed 256-entry table,
        // and len is then subtracted from both starting masks.
        when ((dec[0].code and 0xff)) {
          0 -> len = 239
          1 -> len = 28
          2 -> len = 158
          3 -> len = 209
          4 -> len = 21
          5 -> len = 45
          6 -> len = 191
          7 -> len = 137
          8 -> len = 50
          9 -> len = 174
          10 -> len = 227
          11 -> len = 1
          12 -> len = 178
          13 -> len = 81
          14 -> len = 215
          15 -> len = 185
          16 -> len = 62
          17 -> len = 246
          18 -> len = 210
          19 -> len = 161
          20 -> len = 151
          21 -> len = 16
          22 -> len = 95
          23 -> len = 187
          24 -> len = 51
          25 -> len = 121
          26 -> len = 72
          27 -> len = 35
          28 -> len = 157
          29 -> len = 243
          30 -> len = 169
          31 -> len = 55
          32 -> len = 182
          33 -> len = 17
          34 -> len = 207
          35 -> len = 79
          36 -> len = 109
          37 -> len = 136
          38 -> len = 146
          39 -> len = 74
          40 -> len = 132
          41 -> len = 66
          42 -> len = 128
          43 -> len = 197
          44 -> len = 2
          45 -> len = 30
          46 -> len = 57
          47 -> len = 181
          48 -> len = 33
          49 -> len = 171
          50 -> len = 202
          51 -> len = 4
          52 -> len = 245
          53 -> len = 117
          54 -> len = 58
          55 -> len = 65
          56 -> len = 97
          57 -> len = 250
          58 -> len = 134
          59 -> len = 247
          60 -> len = 7
          61 -> len = 54
          62 -> len = 130
          63 -> len = 149
          64 -> len = 156
          65 -> len = 36
          66 -> len = 199
          67 -> len = 41
          68 -> len = 122
          69 -> len = 142
          70 -> len = 40
          71 -> len = 180
          72 -> len = 167
          73 -> len = 43
          74 -> len = 38
          75 -> len = 143
          76 -> len = 108
          77 -> len = 67
          78 -> len = 86
          79 -> len = 222
          80 -> len = 10
          81 -> len = 69
          82 -> len = 64
          83 -> len = 37
          84 -> len = 230
          85 -> len = 228
          86 -> len = 31
          87 -> len = 23
          88 -> len = 0
          89 -> len = 170
          90 -> len = 52
          91 -> len = 252
          92 -> len = 116
          93 -> len = 126
          94 -> len = 189
          95 -> len = 144
          96 -> len = 205
          97 -> len = 76
          98 -> len = 150
          99 -> len = 90
          100 -> len = 196
          101 -> len = 111
          102 -> len = 83
          103 -> len = 184
          104 -> len = 238
          105 -> len = 216
          106 -> len = 221
          107 -> len = 47
          108 -> len = 9
          109 -> len = 101
          110 -> len = 91
          111 -> len = 59
          112 -> len = 152
          113 -> len = 229
          114 -> len = 70
          115 -> len = 88
          116 -> len = 68
          117 -> len = 104
          118 -> len = 155
          119 -> len = 96
          120 -> len = 195
          121 -> len = 84
          122 -> len = 93
          123 -> len = 235
          124 -> len = 20
          125 -> len = 103
          126 -> len = 140
          127 -> len = 176
          128 -> len = 164
          129 -> len = 200
          130 -> len = 183
          131 -> len = 119
          132 -> len = 219
          133 -> len = 194
          134 -> len = 248
          135 -> len = 198
          136 -> len = 71
          137 -> len = 190
          138 -> len = 75
          139 -> len = 89
          140 -> len = 204
          141 -> len = 254
          142 -> len = 27
          143 -> len = 24
          144 -> len = 154
          145 -> len = 145
          146 -> len = 173
          147 -> len = 244
          148 -> len = 139
          149 -> len = 213
          150 -> len = 100
          151 -> len = 148
          152 -> len = 249
          153 -> len = 113
          154 -> len = 80
          155 -> len = 188
          156 -> len = 159
          157 -> len = 63
          158 -> len = 39
          159 -> len = 32
          160 -> len = 46
          161 -> len = 6
          162 -> len = 107
          163 -> len = 218
          164 -> len = 120
          165 -> len = 56
          166 -> len = 48
          167 -> len = 232
          168 -> len = 162
          169 -> len = 225
          170 -> len = 13
          171 -> len = 19
          172 -> len = 165
          173 -> len = 224
          174 -> len = 131
          175 -> len = 226
          176 -> len = 102
          177 -> len = 12
          178 -> len = 153
          179 -> len = 18
          180 -> len = 255
          181 -> len = 85
          182 -> len = 172
          183 -> len = 253
          184 -> len = 234
          185 -> len = 60
          186 -> len = 78
          187 -> len = 44
          188 -> len = 236
          189 -> len = 175
          190 -> len = 141
          191 -> len = 77
          192 -> len = 15
          193 -> len = 125
          194 -> len = 22
          195 -> len = 166
          196 -> len = 25
          197 -> len = 251
          198 -> len = 87
          199 -> len = 49
          200 -> len = 53
          201 -> len = 124
          202 -> len = 237
          203 -> len = 211
          204 -> len = 110
          205 -> len = 14
          206 -> len = 123
          207 -> len = 73
          208 -> len = 129
          209 -> len = 11
          210 -> len = 214
          211 -> len = 92
          212 -> len = 94
          213 -> len = 223
          214 -> len = 206
          215 -> len = 220
          216 -> len = 233
          217 -> len = 135
          218 -> len = 160
          219 -> len = 217
          220 -> len = 201
          221 -> len = 179
          222 -> len = 106
          223 -> len = 3
          224 -> len = 242
          225 -> len = 61
          226 -> len = 163
          227 -> len = 192
          228 -> len = 115
          229 -> len = 168
          230 -> len = 118
          231 -> len = 112
          232 -> len = 26
          233 -> len = 138
          234 -> len = 203
          235 -> len = 5
          236 -> len = 99
          237 -> len = 105
          238 -> len = 42
          239 -> len = 231
          240 -> len = 241
          241 -> len = 98
          242 -> len = 177
          243 -> len = 34
          244 -> len = 82
          245 -> len = 8
          246 -> len = 147
          247 -> len = 114
          248 -> len = 240
          249 -> len = 186
          250 -> len = 127
          251 -> len = 212
          252 -> len = 193
          253 -> len = 133
          254 -> len = 208
          else -> len = 29
        }
        var k = 0
        // n starts from the low byte of key xor seed minus len, wrapped into 0..255; for example,
        // a low byte of 5 with len 10 gives -5, then 251.
        var n = (0xff and (key xor seed)) - len
        if (n < 0) {
          n += 256
        }
        // m is built the same way from the second byte of key xor seed.
        var m = (((key xor seed) and 0xffff) ushr 8) - len
        if (m < 0) {
          m += 256
        }
        // Even positions are XORed with n and odd positions with m, so each mask advances only on
        // its own positions.
        for (i in dec.indices) {
          val ch = dec[i]
          if (k % 2 == 0) {
            dec[i] = (ch.code xor n).toChar()
            // The mask is rotated right by three bits within a byte and XORed with the character
            // just decoded, so each output depends on earlier ones; for example, n = 1 rotates to
            // 0x20, and after decoding 'A' (0x41) becomes 0x61.
            n = ((n ushr 3) or (n shl 5)) xor dec[i].code
            n = n and 0xff
          } else {
            dec[i] = (ch.code xor m).toChar()
            m = ((m ushr 3) or (m shl 5)) xor dec[i].code
            m = m and 0xff
          }
          ++k
        }
        // The decoded string is interned and stored so each slot is decoded once.
        decodedCache[index] = String(dec).intern()
      }
      // The slot was filled just above, so orEmpty only turns the nullable array element into a
      // String.
      return decodedCache[index].orEmpty()
    }
  }
}
