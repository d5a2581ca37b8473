/*
 * Builds one patch carrying the initial text and caret state of a set of text controls for a
 * client session, then schedules markup recovery for their documents and editors on the UI thread.
 * getEditorStates drives the flow: it opens an accumulating session on the session's patch engine,
 * lets each document and editor synchronizer emit its initial state into it, and builds the patch.
 * It closes any sessions the call left open before returning. Its log messages come from an
 * indexed string table that unpackStrings fills once and decryptString decodes lazily into a
 * cache.
 */
package com.jetbrains.rdserver.editors

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.ReflectiveCalls
import com.jetbrains.rd.ide.document.PatchEngineDocumentSynchronizer
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.requests.PatchEngine
import com.jetbrains.rdserver.daemon.BackendMarkupHost
import com.jetbrains.rdserver.document.toSynchronizerOrNull
import com.jetbrains.rdserver.requests.engine

import java.lang.reflect.InvocationTargetException

/**
 * Filled once when the file's static state loads; decryptString indexes into it and expects 17
 * entries.
 */
private val encryptedStrings: Array<String?> = unpackStrings()
/**
 * Lazy cache parallel to encryptedStrings: a slot stays null until decryptString first decodes
 * that index, and later calls return the cached string.
 */
private val decryptedStrings: Array<String?> = arrayOfNulls(17)

internal val LOG = Logger.getInstance(BackendEditorHost::class.java)

/**
 * Callers must pass at least one id. The returned patch is built before the UI-thread markup
 * recovery runs, so that recovery may not have happened yet when this returns.
 */
internal suspend fun getEditorStates(session: ClientAppSession, ids: List<TextControlId>): RdPatch {
  val key = 102875603631245L
  // The Long form goes to ReflectiveCalls.method and the truncated Int form to every decryptString
  // call.
  val stringKey = key.toInt()
  assert(ids.isNotEmpty()) { decryptString(-1748015425, 1748041667, stringKey) }
  LOG.warn(decryptString(-1748015426, 1748017685, stringKey) + session.clientId +
           decryptString(-1748015427, -1748027813, stringKey) + ids)
  // Any failure in here is logged once by the outer catch and then rethrown unchanged.
  val patch = try {
    val editorHost = BackendEditorHost.getInstance(session)
    val engine = session.engine
    val sessionName = decryptString(-1748015428, -1748012700, stringKey)
    engine.softAssertThereIsNoActivePatch(decryptString(-1748015429, 1748030769, stringKey))
    // Recorded before opening our own session, so that later checks close only sessions this call
    // added and leave a caller's active patch alone.
    val hadActivePatch = engine.hasActivePatch
    val statesPatch = try {
      // The token is closed by use even on failure; the catch below handles sessions still left
      // open after that.
      engine.openAccumulatingSession(false, sessionName).use { token ->
        val classSourceArguments = ReflectiveCalls.arguments()
        val classSourceMethod = ReflectiveCalls.method(9166181044817624703L, key)
        val classSource = try {
          classSourceMethod.invoke(null, *classSourceArguments)
        }
        catch (e: InvocationTargetException) {
          // Unwraps the reflection wrapper so callers see the exception the invoked method
          // actually threw.
          throw e.targetException
        }
        val loggerClassArguments = ReflectiveCalls.arguments()
        val loggerClassMethod = ReflectiveCalls.method(9173458380964562283L, key)
        val loggerClass = try {
          loggerClassMethod.invoke(classSource, *loggerClassArguments) as Class<*>
        }
        catch (e: InvocationTargetException) {
          throw e.targetException
        }
        // This logger is used only by getOrLogException below.
        val logger = Logger.getInstance(loggerClass)
        // Errors while emitting per-document state are logged and swallowed, so one bad document
        // still yields a patch holding whatever was emitted before it.
        runCatching {
          token.session.changeScope
          ids.forEach {
            val synchronizer = it.documentId.toSynchronizerOrNull(session)
            // The text is sent only for this synchronizer type, and the caret state only for ids
            // whose document resolved to a synchronizer.
            if (synchronizer != null) {
              (synchronizer as? PatchEngineDocumentSynchronizer)?.sendInitialTextChange()
              editorHost.tryGetSynchronizer(it)?.sendInitialCaretState()
            }
          }
          // Also? Send editor messages? Outlines?
        }.getOrLogException(logger)
        // Returns the accumulated changes as the result and clears the session's buffer.
        token.session.buildPatchAndClear()
      }
    }
    catch (e: Throwable) {
      // Close sessions left open by this call
      if (!hadActivePatch && engine.hasActivePatch) {
        Logger.getInstance(PatchEngine::class.java).error(decryptString(-1748015434, 1748027979, stringKey))
        // Loops because several nested sessions may be open; each call closes the innermost.
        while (engine.hasActivePatch) {
          engine.closeCurrentSession(decryptString(-1748015435, -1748021205, stringKey) + sessionName)
        }
      }
      throw e
    }
    // The same cleanup runs on success, because a session can stay open even when nothing threw.
    if (!hadActivePatch && engine.hasActivePatch) {
      Logger.getInstance(PatchEngine::class.java).error(decryptString(-1748015432, 1748027837, stringKey))
      while (engine.hasActivePatch) {
        engine.closeCurrentSession(decryptString(-1748015433, 1748017555, stringKey) + sessionName)
      }
    }
    // This piece of code switches from possibly background thread to EDT.
    application.invokeLater {
      // The session can be disposed between scheduling and running, so its hosts must not be
      // touched then.
      if (session.isDisposed) return@invokeLater

      // Sets collapse repeated ids for the same document or editor, so each is recovered once.
      val documents = HashSet<Document>()
      val editors = HashSet<Editor>()

      ids.forEach {
        val documentId = it.documentId
        val synchronizer = documentId.toSynchronizerOrNull(session)
        if (synchronizer != null) {
          documents.add(synchronizer.document)

          // Shadows the document synchronizer; an editor is added only when its document also
          // resolved.
          val synchronizer = editorHost.tryGetSynchronizer(it)
          if (synchronizer != null) {
            editors.add(synchronizer.editor)
          }
        }
      }

      val markupHost = BackendMarkupHost.getInstance(session)

      // A document can belong to several projects in the session, so each project's contributor is
      // asked separately.
      for (document in documents) {
        for (projectSession in session.projectSessions) {
          markupHost.getContributor(document, projectSession.project)?.recoverMarkupState()
        }
      }

      for (editor in editors) {
        markupHost.getContributor(editor)?.recoverMarkupState()
      }
    }
    // The value of the try block, and so of the function.
    statesPatch
  }
  catch (e: Throwable) {
    // Logged here as well as thrown, so a failure is recorded even if the caller drops it.
    LOG.warn(decryptString(-1748015437, 1748016196, stringKey))
    throw e
  }
  LOG.warn(decryptString(-1748015436, 1748035826, stringKey))
  return patch
}

/**
 * Reads each block as consecutive segments. The first segment's length is given, and every later
 * one is prefixed by a length char. Each segment becomes one interned table entry in order, so the
 * blocks must yield 17 segments in total to fit the array.
 */
private fun unpackStrings(): Array<String?> {
  val strings = arrayOfNulls<String>(17)
  var count = 0
  // Two packed blocks; every segment after the first is preceded by a char holding its length
  for ((packed, firstLength, seed) in listOf(Triple("", 27, 72), Triple("", 13, 99))) {
    var position = 0
    var length = firstLength
    while (true) {
      val chars = packed.substring(position, position + length).toCharArray()
      for (index in chars.indices) {
        // The mask repeats every 7 chars; for example, index 9 gives 9 % 7 = 2, so mask 6 is
        // combined with the block's seed.
        val mask = when (index % 7) {
          0 -> 58
          1 -> 38
          2 -> 6
          3 -> 52
          4 -> 44
          5 -> 121
          else -> 9
        }
        chars[index] = (chars[index].code xor (seed xor mask)).toChar()
      }
      strings[count++] = String(chars).intern()
      position += length
      // Ends the block exactly at its end; otherwise the next char is read as the following
      // segment's length.
      if (position >= packed.length) break
      length = packed[position].code
      position++
    }
  }
  return strings
}

/**
 * Maps first to a table index, picks a seed from the entry's first char, and derives two running
 * keys from second. The decoded string is stored in the cache, so each index is decoded at most
 * once.
 */
private fun decryptString(first: Int, second: Int, key: Int): String {
  // The result must fall in 0..16, or the array access throws.
  val index = (first xor key xor 0x1a32) and 0xffff
  if (decryptedStrings[index] == null) {
    val chars = encryptedStrings[index]!!.toCharArray()
    // Only the low byte of the first char chooses the seed, so all 256 cases are covered, with 255
    // falling to else.
    val seed = when (chars[0].code and 0xff) {
      0 -> 236
      1 -> 241
      2 -> 207
      3 -> 173
      4 -> 249
      5 -> 104
      6 -> 244
      7 -> 97
      8 -> 216
      9 -> 6
      10 -> 178
      11 -> 26
      12 -> 21
      13 -> 23
      14 -> 154
      15 -> 42
      16 -> 86
      17 -> 127
      18 -> 95
      19 -> 185
      20 -> 78
      21 -> 109
      22 -> 96
      23 -> 253
      24 -> 90
      25 -> 198
      26 -> 62
      27 -> 136
      28 -> 60
      29 -> 137
      30 -> 27
      31 -> 182
      32 -> 16
      33 -> 189
      34 -> 93
      35 -> 79
      36 -> 52
      37 -> 226
      38 -> 37
      39 -> 8
      40 -> 227
      41 -> 156
      42 -> 71
      43 -> 203
      44 -> 132
      45 -> 160
      46 -> 17
      47 -> 224
      48 -> 9
      49 -> 99
      50 -> 167
      51 -> 44
      52 -> 94
      53 -> 184
      54 -> 147
      55 -> 81
      56 -> 25
      57 -> 57
      58 -> 80
      59 -> 229
      60 -> 120
      61 -> 134
      62 -> 217
      63 -> 197
      64 -> 157
      65 -> 123
      66 -> 240
      67 -> 208
      68 -> 76
      69 -> 171
      70 -> 135
      71 -> 166
      72 -> 117
      73 -> 114
      74 -> 243
      75 -> 72
      76 -> 152
      77 -> 92
      78 -> 112
      79 -> 58
      80 -> 211
      81 -> 41
      82 -> 206
      83 -> 237
      84 -> 63
      85 -> 119
      86 -> 141
      87 -> 108
      88 -> 46
      89 -> 144
      90 -> 3
      91 -> 73
      92 -> 193
      93 -> 195
      94 -> 250
      95 -> 246
      96 -> 202
      97 -> 131
      98 -> 13
      99 -> 162
      100 -> 133
      101 -> 245
      102 -> 111
      103 -> 113
      104 -> 103
      105 -> 181
      106 -> 225
      107 -> 209
      108 -> 150
      109 -> 186
      110 -> 143
      111 -> 29
      112 -> 139
      113 -> 14
      114 -> 47
      115 -> 34
      116 -> 251
      117 -> 233
      118 -> 138
      119 -> 31
      120 -> 168
      121 -> 1
      122 -> 50
      123 -> 223
      124 -> 121
      125 -> 220
      126 -> 36
      127 -> 145
      128 -> 15
      129 -> 87
      130 -> 248
      131 -> 11
      132 -> 69
      133 -> 235
      134 -> 32
      135 -> 214
      136 -> 230
      137 -> 85
      138 -> 4
      139 -> 2
      140 -> 83
      141 -> 68
      142 -> 130
      143 -> 142
      144 -> 151
      145 -> 205
      146 -> 199
      147 -> 175
      148 -> 212
      149 -> 192
      150 -> 146
      151 -> 200
      152 -> 101
      153 -> 51
      154 -> 188
      155 -> 7
      156 -> 191
      157 -> 40
      158 -> 66
      159 -> 22
      160 -> 238
      161 -> 84
      162 -> 124
      163 -> 231
      164 -> 65
      165 -> 110
      166 -> 10
      167 -> 222
      168 -> 187
      169 -> 122
      170 -> 164
      171 -> 254
      172 -> 77
      173 -> 105
      174 -> 172
      175 -> 215
      176 -> 59
      177 -> 20
      178 -> 82
      179 -> 183
      180 -> 107
      181 -> 98
      182 -> 115
      183 -> 125
      184 -> 116
      185 -> 38
      186 -> 53
      187 -> 49
      188 -> 70
      189 -> 89
      190 -> 247
      191 -> 18
      192 -> 88
      193 -> 153
      194 -> 196
      195 -> 129
      196 -> 54
      197 -> 43
      198 -> 75
      199 -> 201
      200 -> 118
      201 -> 12
      202 -> 170
      203 -> 165
      204 -> 210
      205 -> 228
      206 -> 179
      207 -> 149
      208 -> 169
      209 -> 30
      210 -> 213
      211 -> 102
      212 -> 204
      213 -> 67
      214 -> 56
      215 -> 55
      216 -> 64
      217 -> 106
      218 -> 177
      219 -> 194
      220 -> 161
      221 -> 148
      222 -> 19
      223 -> 48
      224 -> 155
      225 -> 242
      226 -> 232
      227 -> 221
      228 -> 174
      229 -> 45
      230 -> 35
      231 -> 39
      232 -> 163
      233 -> 140
      234 -> 158
      235 -> 0
      236 -> 5
      237 -> 61
      238 -> 239
      239 -> 100
      240 -> 28
      241 -> 255
      242 -> 126
      243 -> 128
      244 -> 180
      245 -> 33
      246 -> 159
      247 -> 252
      248 -> 74
      249 -> 176
      250 -> 24
      251 -> 218
      252 -> 234
      253 -> 190
      254 -> 91
      else -> 219
    }
    // The low byte seeds the key for even positions and the next byte seeds the key for odd
    // positions.
    val mixed = second xor key
    // Wraps into 0..255; for example, a low byte of 10 with seed 30 gives -20, which becomes 236.
    var evenKey = (mixed and 0xff) - seed
    if (evenKey < 0) {
      evenKey += 256
    }
    var oddKey = ((mixed and 0xffff) ushr 8) - seed
    if (oddKey < 0) {
      oddKey += 256
    }
    // Even and odd positions use independent keys, and each key evolves only from its own
    // positions.
    for (position in chars.indices) {
      if (position % 2 == 0) {
        chars[position] = (chars[position].code xor evenKey).toChar()
        // Rotates the 8-bit key right by 3, then mixes in the decoded char; for example, key 1
        // becomes (0 or 32) = 32 before the xor. Each output therefore depends on all earlier
        // chars of the same parity.
        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
      }
      else {
        chars[position] = (chars[position].code xor oddKey).toChar()
        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
      }
    }
    // Interning makes repeated lookups of one index return the same instance.
    decryptedStrings[index] = String(chars).intern()
  }
  return decryptedStrings[index]!!
}
